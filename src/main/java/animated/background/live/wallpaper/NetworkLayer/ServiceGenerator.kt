/*
 * Builds a new Retrofit client on every call, resolving relative endpoint paths against BASE_URL
 * and parsing bodies with lenient Gson.
 */
package animated.background.live.wallpaper.NetworkLayer

import com.google.gson.GsonBuilder

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

public class ServiceGenerator {

    companion object {
       /**
        * Must end with '/', or baseUrl() throws.
        */
       val BASE_URL = "http://backend.example/api/"

        fun createService (): Retrofit {
            return Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setLenient().create()))
                .build()
        }
    }

}
