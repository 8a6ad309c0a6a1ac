/*
 * Starts whichever activity the manifest's launch intent names, waits for it to start the next
 * screen, and checks that with no subscription this is the paywall and that the splash finishes.
 */
package animated.background.live.wallpaper

import android.app.Activity
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    /** Starts the app as the launcher does; with no billing service here there is no subscription. */
    @Test
    fun launcherStartsSplashWhichOpensThePaywallOnceBillingIsInitialized() {
        val app = RuntimeEnvironment.getApplication()
        // Taking the class from the launch intent tests the real launcher entry instead of naming
        // the splash class.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val splash = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
        println("Started " + splash.javaClass.simpleName)
        var next: Intent? = null
        // Polled, since the splash moves on only after billing has initialized; the intent found
        // is kept in next.
        idleUntil("the next screen") { next = shadowOf(splash).nextStartedActivity; next != null }
        println("Reached " + next!!.component!!.shortClassName.removePrefix("."))
        assertEquals(PaymentActivity::class.java.name, next!!.component!!.className)
        assertTrue(splash.isFinishing)
    }
}
