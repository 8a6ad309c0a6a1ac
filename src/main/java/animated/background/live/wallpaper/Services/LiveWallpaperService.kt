package animated.background.live.wallpaper.Services

import android.content.Context
import android.media.MediaPlayer
import android.service.wallpaper.WallpaperService
import android.util.Log
import android.view.SurfaceHolder

/**
 * The live wallpaper that the system picker installs. Its engine plays the video whose URL is
 * stored in "PREF_WALL" under "URL" on the wallpaper surface, in a loop.
 */
class LiveWallpaperService : WallpaperService() {

    override fun onCreateEngine(): Engine {
        return VideoEngine()
    }

    inner class VideoEngine : Engine() {
        private val tag = "LiveWallpaperService.kt"
        var player: MediaPlayer? = null

        // The wallpaper's own holder refuses setKeepScreenOn, so the player gets its surface,
        // not the holder.
        override fun onSurfaceCreated(holder: SurfaceHolder) {
            super.onSurfaceCreated(holder)
            val url = getSharedPreferences("PREF_WALL", Context.MODE_PRIVATE).getString("URL", "")
            Log.e(tag, "url $url")
            val mp = MediaPlayer()
            mp.setSurface(holder.surface)
            mp.setDataSource(url)
            mp.isLooping = true
            mp.setOnPreparedListener { it.start() }
            mp.prepareAsync()
            player = mp
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            super.onSurfaceDestroyed(holder)
            player?.release()
            player = null
        }
    }
}
