/*
 * Follows a wallpaper URL from the full-screen preview to the live wallpaper. One test grants
 * SET_WALLPAPER up front, so the button opens the picker at once; it then drives the service's
 * engine by hand and checks the looping player and its release. The other test waits on the
 * prepared callback to hide the message and walks the permission request, denied then granted.
 */
package animated.background.live.wallpaper

import android.Manifest
import android.content.Intent
import android.media.MediaPlayer
import android.view.View
import android.widget.VideoView
import animated.background.live.wallpaper.Services.LiveWallpaperService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class LiveWallpaperTest {
    /**
     * The same URL is the intent extra, the picker extra, the stored preference and the player's
     * data source, so one value ties every step together.
     */
    private val url = "http://backend.example/api/files/sea.mp4"
    private val app = RuntimeEnvironment.getApplication()

    private fun preview() = Robolectric.buildActivity(FullScreenVideoActivity::class.java,
            Intent(app, FullScreenVideoActivity::class.java).putExtra("URL", url)).setup().get()

    @Test
    fun previewSetsTheWallpaperWhichTheEnginePlaysInALoop() {
        // With the permission already held, the click asks nothing and the next started activity
        // is the picker itself.
        shadowOf(app).grantPermissions(Manifest.permission.SET_WALLPAPER)
        val activity = preview()
        activity.findViewById<View>(R.id.btn_wallpaper).performClick()
        assertPicker(shadowOf(activity).nextStartedActivity, url)
        assertTrue(activity.isFinishing)

        // Registers a 1000 ms duration with no preparation delay for the URL, so Robolectric's
        // media player shadow accepts it as a data source and can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(1000, 0))
        val service = Robolectric.setupService(LiveWallpaperService::class.java)
        val engine = service.onCreateEngine() as LiveWallpaperService.VideoEngine
        // The surface callback is called by hand, since no wallpaper host attaches one here.
        engine.onSurfaceCreated(engine.surfaceHolder)
        val player = engine.player!!
        // prepareAsync reports back through the main looper, so playback starts only while
        // idleUntil runs it.
        idleUntil("the wallpaper to play") { player.isPlaying }
        assertEquals(DataSource.toDataSource(url), shadowOf(player).dataSource)
        assertTrue(player.isLooping)
        engine.onSurfaceDestroyed(engine.surfaceHolder)
        // Destroying the surface releases the player, and the shadow's END state is what a
        // released player shows.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
        assertNull(engine.player)
    }

    @Test
    fun previewShowsItsMessageUntilPreparedAndAsksForSetWallpaper() {
        val activity = preview()
        val message = activity.findViewById<View>(R.id.txt_error)
        assertEquals(View.VISIBLE, message.visibility)
        val video = shadowOf(activity.findViewById<VideoView>(R.id.video_view))
        assertEquals(url, video.videoURIString)
        // The shadow VideoView never prepares on its own, so the listener the activity registered
        // is fired here.
        video.onPreparedListener.onPrepared(MediaPlayer())
        assertEquals(View.GONE, message.visibility)

        activity.findViewById<View>(R.id.btn_wallpaper).performClick()
        // This time the permission is not held, so the click asks for it; only the grant opens the
        // picker.
        denyThenGrant(activity, Manifest.permission.SET_WALLPAPER)
        assertPicker(shadowOf(activity).nextStartedActivity, url)
        assertEquals(url, app.getSharedPreferences("PREF_WALL", 0).getString("URL", null))
    }
}
