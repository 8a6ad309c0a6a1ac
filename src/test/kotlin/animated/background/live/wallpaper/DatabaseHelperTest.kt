/*
 * Checks the wallpaper cache against the Robolectric application context: two entries saved under
 * ids 7 and 9 are listed back, found by id, reported as a default entry when the id is absent, and
 * removed one at a time.
 */
package animated.background.live.wallpaper

import animated.background.live.wallpaper.Models.LiveWallpaper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DatabaseHelperTest {

    @Test
    fun cacheSavesListsFindsAndRemovesWallpapers() {
        val db = DatabaseHelper(RuntimeEnvironment.getApplication())
        val sea = LiveWallpaper(7, "http://backend.example/api/files/sea.mp4", "sea.mp4")
        val fire = LiveWallpaper(9, "http://backend.example/api/files/fire.mp4", "fire.mp4")
        db.saveWallpaperToCache(sea)
        db.saveWallpaperToCache(fire)
        // Sorting by id makes the check hold whatever order the listing returns, since only the
        // set of entries matters here.
        assertEquals(listOf(sea, fire), db.getAllWallpapers().sortedBy { it.id })
        assertEquals(sea, db.getCachedWallpaper(7))
        assertEquals(fire, db.getCachedWallpaper(9))
        // Id 8 was never saved, and the lookup gives an entry equal to a default-constructed one
        // rather than null.
        assertEquals(LiveWallpaper(), db.getCachedWallpaper(8))

        // Removal takes the id as a string and answers true only when an entry went; the second
        // call finds nothing and answers false.
        assertTrue(db.removeWallpaper("7"))
        assertFalse(db.removeWallpaper("7"))
        assertEquals(listOf(fire), db.getAllWallpapers())
    }
}
