/*
 * Checks that the paywall plays its bundled video and restarts it when it completes. It then waits
 * for the panel to appear once billing reports no subscription, and checks that a purchase
 * callback returns the app to the splash screen and finishes the paywall.
 */
package animated.background.live.wallpaper

import android.content.Intent
import android.media.MediaPlayer
import android.view.View
import android.widget.VideoView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVideoView

@RunWith(RobolectricTestRunner::class)
class PaymentActivityTest {

    /** No billing service runs here, so the library reports no subscription; only this test plays its purchase callback. */
    @Test
    fun paywallLoopsItsVideoShowsThePanelAndGoesBackThroughSplashAfterAPurchase() {
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(PaymentActivity::class.java, Intent(app, PaymentActivity::class.java)).setup().get()
        val video = shadowOf(activity.findViewById<VideoView>(R.id.video_view))
        // The video is the raw resource, addressed by an android.resource URI built from the
        // package name and resource id.
        assertEquals("android.resource://${app.packageName}/${R.raw.video_file}", video.videoURIString)
        video.onCompletionListener.onCompletion(MediaPlayer())
        // Restarting on completion, shown as the START state, is how the video loops.
        assertEquals(ShadowVideoView.START, video.currentVideoState)

        val panel = activity.findViewById<View>(R.id.view)
        // The panel appears only after billing answers, which happens away from the main thread,
        // so the test polls for it.
        idleUntil("the paywall panel") { panel.visibility == View.VISIBLE }
        // While it waits on the paywall, nothing else has been started.
        assertEquals(null, shadowOf(activity).nextStartedActivity)

        // The product id comes from the subscription_id string, and the purchase details are null.
        activity.onProductPurchased(app.getString(R.string.subscription_id), null)
        assertEquals(SplashActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
