/*
 * Plays one video from the "URL" extra in a loop and offers a button that makes the app's live
 * wallpaper service the device wallpaper. On Android 6.0 and later the button first checks
 * SET_WALLPAPER. It then either calls setWallpaper directly or leaves that to
 * onRequestPermissionsResult, and url lives in a field so both paths can reach it. setWallpaper
 * clears the current wallpaper, saves the URL under PREF_WALL, opens the system live-wallpaper
 * chooser for LiveWallpaperService and closes this screen.
 */
package animated.background.live.wallpaper

import android.Manifest
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.View

import animated.background.live.wallpaper.Services.LiveWallpaperService

import java.io.IOException

import kotlinx.android.synthetic.main.activity_full_screen_video.*

class FullScreenVideoActivity : AppCompatActivity() {
    // Request code matched in onRequestPermissionsResult; results carrying any other code are
    // ignored.
    val MY_PERMISSIONS_REQUEST_SET_WALLPAPER = 1
    var url: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_screen_video)
        // Kept in a field because the click listener and the later permission callback both need
        // it.
        url = intent.getStringExtra("URL")
        video_view.setMediaController(null)
        video_view.setVideoURI(Uri.parse(url))
        video_view.requestFocus()
        // Restarting on completion makes the video loop with no end.
        video_view.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {

            override fun onCompletion(mp: MediaPlayer) {
                video_view.start()
            }
        })
        // Playback begins only once the source is prepared.
        video_view.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {

            override fun onPrepared(mp: MediaPlayer) {
                video_view.start()
                txt_error.visibility = View.GONE
            }
        })
        btn_wallpaper.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // In Android 6.0 onwards the permission for the set wallpaper has to be set at the run time
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Here, this is the current activity
                    if (ContextCompat.checkSelfPermission(this@FullScreenVideoActivity,
                                    Manifest.permission.SET_WALLPAPER)
                            != PackageManager.PERMISSION_GRANTED) {


                        // No explanation needed, we can request the permission.

                        ActivityCompat.requestPermissions(this@FullScreenVideoActivity,
                                arrayOf(Manifest.permission.SET_WALLPAPER),
                                MY_PERMISSIONS_REQUEST_SET_WALLPAPER)

                        // MY_PERMISSIONS_REQUEST_SET_WALLPAPER is an
                        // app-defined int constant. The callback method gets the
                        // result of the request.

                    } else {
                        // Permission has already been granted
                        setWallpaper(url)
                    }
                } else {
                    setWallpaper(url)
                }
            }
        })
    }

    private fun setWallpaper(url:String) {
        val wpManager = WallpaperManager.getInstance(applicationContext)
        try {
            // clear resets the wallpaper to the system default. An IOException is only printed, so
            // the chooser still opens.
            wpManager.clear()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        val i = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
        i.putExtra(
                WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                ComponentName(this, LiveWallpaperService::class.java)
        )
        i.putExtra("URL", url)
        // The URL goes into shared preferences as well as the intent extra, leaving a copy under
        // PREF_WALL that outlives this activity. apply writes it asynchronously.
        val editor = getSharedPreferences("PREF_WALL", Context.MODE_PRIVATE)
                .edit()
        editor.putString("URL", url)
        editor.apply()

        startActivity(i)
        // Finishing right after launching the chooser removes this screen from the back stack.
        finish()

    }
    override fun onResume() {
        super.onResume()
        // Shown on every resume and hidden only by onPrepared, so the message stays visible until
        // the video is ready to play.
        txt_error.visibility = View.VISIBLE
    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == MY_PERMISSIONS_REQUEST_SET_WALLPAPER)
            // An empty result array, as happens when the request is interrupted, or a denial
            // leaves the wallpaper unchanged and nothing is shown.
            if (grantResults.size != 0)
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setWallpaper(url)
    }
}
