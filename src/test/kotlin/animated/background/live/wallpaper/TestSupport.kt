package animated.background.live.wallpaper

import android.app.Activity
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import animated.background.live.wallpaper.Services.LiveWallpaperService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [done] holds: billing, Retrofit and Glide answer from other threads. */
fun idleUntil(what: String, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(20)
    }
    fail("timed out waiting for $what")
}

/** Checks that [asker] asked for [permission], that a denial to [activity] starts nothing, then grants it. */
fun denyThenGrant(activity: Activity, permission: String, asker: Activity = activity) {
    val asked = shadowOf(asker).lastRequestedPermission
    assertEquals(listOf(permission), asked.requestedPermissions.toList())
    shadowOf(activity).clearNextStartedActivities() // the system's permission prompt
    activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
    assertNull(shadowOf(activity).nextStartedActivity)
    activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
}

/** Checks that [picker] opens the live-wallpaper picker for LiveWallpaperService with [url]. */
fun assertPicker(picker: Intent, url: String) {
    assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.action)
    assertEquals(ComponentName(RuntimeEnvironment.getApplication(), LiveWallpaperService::class.java),
            picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT))
    assertEquals(url, picker.getStringExtra("URL"))
}
