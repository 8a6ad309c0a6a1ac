/*
 * Declares the single Retrofit call that fetches the whole wallpaper list.
 */
package animated.background.live.wallpaper.NetworkLayer

import animated.background.live.wallpaper.Models.LiveWallpaper

import retrofit2.Call
import retrofit2.http.GET

public interface CommunicationService{

    /**
     * Relative path, resolved against ServiceGenerator's BASE_URL.
     */
    @GET("queryWallpapers.php")
    fun loadWallpapers () : Call<List<LiveWallpaper>>

}
