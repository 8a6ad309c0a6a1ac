/*
 * Enables multidex class loading by installing MultiDex as the application's base context is
 * attached.
 */
package animated.background.live.wallpaper

import android.content.Context
import android.support.multidex.MultiDex
import android.support.multidex.MultiDexApplication

class MyApplication : MultiDexApplication() {
  override fun attachBaseContext(base: Context) {
    super.attachBaseContext(base)
    MultiDex.install(this)
  }
}
