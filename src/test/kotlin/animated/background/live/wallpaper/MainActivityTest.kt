/*
 * Runs MainActivity against a loopback WallpaperBackend, reached by pointing the JVM's HTTP proxy
 * at the backend's port. The tests cover the two-column catalogue, the two error paths and the
 * permission prompt that survives a rotation. Each test serves its own temporary folder, and
 * tearDown stops the server, clears Glide and clears the proxy, so no state leaks into the next
 * test.
 */
package animated.background.live.wallpaper

import android.Manifest
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import backend.WallpaperBackend
import com.bumptech.glide.Glide
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Each test gets a fresh folder whose files become the backend's wallpaper list.
     */
    @get:Rule val folder = TemporaryFolder()
    /**
     * Nullable so that tearDown also works for a test that never calls serve.
     */
    private var backend: WallpaperBackend? = null
    private val app = RuntimeEnvironment.getApplication()

    /** Points the JVM's HTTP proxy, which OkHttp and Glide honour, at [port] on loopback. */
    private fun proxyTo(port: Int) {
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", port.toString())
    }

    private fun serve(dir: File): WallpaperBackend {
        // Port 0 lets the system choose a free port, which port() reads back for the proxy.
        backend = WallpaperBackend(dir, 0)
        proxyTo(backend!!.port())
        return backend!!
    }

    @After
    fun tearDown() {
        backend?.stop()
        Glide.tearDown() // its caches outlive the test, and would answer the next test's thumbnails
        System.clearProperty("http.proxyHost")
        System.clearProperty("http.proxyPort")
    }

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun catalogueShowsTheBackendsWallpapersInTwoColumns() {
        // The backend sorts the files by name and numbers them from 1, so a.mp4 gets id 1 and
        // b.mp4 gets id 2.
        folder.newFile("a.mp4").writeBytes(byteArrayOf(1))
        folder.newFile("b.mp4").writeBytes(byteArrayOf(2))
        val server = serve(folder.root)
        val activity = start()
        val grid = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // The listing arrives on another thread, so the adapter is only set once the main looper
        // has run its answer.
        idleUntil("the grid") { grid.adapter != null }
        assertEquals(2, grid.adapter!!.itemCount)
        assertEquals(2, (grid.layoutManager as GridLayoutManager).spanCount)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progress_bar).visibility)
        // The recorded request paths show that both thumbnails were fetched through the proxy.
        idleUntil("both thumbnails") { server.requests.containsAll(listOf("/api/files/a.mp4", "/api/files/b.mp4")) }
    }

    @Test
    fun catalogueShowsTheErrorBodyOrAFailedConnection() {
        // A folder that does not exist cannot be listed, so the backend answers status 500 with a
        // text body.
        serve(File(folder.root, "missing"))
        var activity = start()
        var error = activity.findViewById<TextView>(R.id.txt_error)
        idleUntil("the error") { error.visibility == View.VISIBLE }
        // The activity shows the response body itself as the error text.
        assertEquals("cannot read the wallpaper folder " + File(folder.root, "missing"), error.text.toString())

        // Stops the first backend and clears the proxy partway through, so the second half starts
        // fresh.
        tearDown()
        // The socket is opened and closed at once, leaving a port where nothing listens, so the
        // connection is refused.
        proxyTo(ServerSocket(0).use { it.localPort })
        activity = start()
        error = activity.findViewById(R.id.txt_error)
        idleUntil("the failure") { error.visibility == View.VISIBLE }
        assertEquals("failed to connect", error.text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progress_bar).visibility)
    }

    @Test
    fun tappingAThumbnailAsksForStorageThenSetsThatWallpaperEvenAfterRotation() {
        // A single file gets id 1; its contents don't matter here.
        folder.newFile("a.mp4")
        serve(folder.root)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val asker = controller.get()
        val grid = asker.findViewById<RecyclerView>(R.id.recycler_view)
        idleUntil("the thumbnail") { grid.childCount == 1 }
        grid.getChildAt(0).performClick()
        // The permission request was made by the first activity, but the answer reaches the
        // recreated one, which is why denyThenGrant takes asker separately.
        val activity = controller.recreate().get() // rotated while the prompt shows
        denyThenGrant(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, asker)
        // The host is backend.example because the backend builds its URLs from the Host header the
        // app sent.
        val url = "http://backend.example/api/files/a.mp4"
        val prefs = app.getSharedPreferences("PREF_WALL", 0)
        assertEquals(listOf(url, 1, "a.mp4"), listOf(prefs.getString("URL", null), prefs.getInt("ID", 0), prefs.getString("NAME", null)))
        assertPicker(shadowOf(activity).nextStartedActivity, url)
    }
}
