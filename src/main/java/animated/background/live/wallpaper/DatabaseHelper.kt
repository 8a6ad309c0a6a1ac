/*
 * Stores wallpapers in one local SQLite table with four columns: an autoincrement row key, the
 * wallpaper's own id, its address and its name. Rows are inserted one at a time, read back either
 * singly by wallpaper id or all at once, and deleted by wallpaper id. Each call reaches the
 * database lazily through SQLiteOpenHelper, which runs onCreate only when the file is first made.
 */
package animated.background.live.wallpaper

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

import animated.background.live.wallpaper.Models.LiveWallpaper

class DatabaseHelper(context: Context) : SQLiteOpenHelper(context, "ablw.db", null, 1) {

    private val tag = "DatabaseHelper.kt"
    private val table = "wallpapertable"
    /**
     * The if-not-exists clause lets the statement run even when the table is already there. sysId
     * has no unique constraint, so saving the same wallpaper twice stores two rows.
     */
    private val createTable = "CREATE TABLE if not exists " + table +
            " (" +
            ID + " integer PRIMARY KEY autoincrement," +
            WALLPAPER_ID + " integer," +
            WALLPAPER_URL + " text," +
            NAME + " text)"

    companion object {
        const val ID = "_id"
        const val WALLPAPER_ID = "sysId"
        const val WALLPAPER_URL = "address"
        const val NAME = "name"
    }

    fun saveWallpaperToCache(wallpaper: LiveWallpaper) {
        val cv = ContentValues()
        cv.put(WALLPAPER_ID, wallpaper.id)
        cv.put(WALLPAPER_URL, wallpaper.url)
        cv.put(NAME, wallpaper.name)
        // insert returns the new row's _id, or -1 if the insert failed, and the log line records
        // that value.
        val rowId = writableDatabase.insert(
                table,
                null,
                cv
        )
        Log.e(tag, "0" + rowId)
    }

    /**
     * Returns the first matching row. With no match it returns a LiveWallpaper built with no
     * arguments instead of null. Because wallId is an Int, the concatenated selection holds only
     * digits, e.g. 7 gives "sysId = 7".
     */
    fun getCachedWallpaper(wallId: Int): LiveWallpaper {
        val selection = WALLPAPER_ID + " = " + wallId
        val cursor =
                readableDatabase.query(
                        table,
                        arrayOf(ID, WALLPAPER_ID, WALLPAPER_URL, NAME),
                        selection,
                        null, null, null, null)
        if (cursor.moveToFirst()) {
            val wallpaperId = cursor.getInt(cursor.getColumnIndex(WALLPAPER_ID))
            val wallpaperUrl = cursor.getString(cursor.getColumnIndex(WALLPAPER_URL))
            val wallpaperName = cursor.getString(cursor.getColumnIndex(NAME))
            // The cursor is closed on both the hit and the miss path before returning.
            cursor.close()
            return LiveWallpaper(wallpaperId, wallpaperUrl, wallpaperName)
        }
        cursor.close()
        return LiveWallpaper()
    }


    /**
     * Passing no selection reads every row, in whatever order the query yields since no orderBy is
     * given. An empty table makes moveToFirst false, so the list comes back empty.
     */
    fun getAllWallpapers(): ArrayList<LiveWallpaper> {
        val wallpaperList: ArrayList<LiveWallpaper> = ArrayList()
        val cursor =
                readableDatabase.query(
                        table,
                        arrayOf(ID, WALLPAPER_ID, WALLPAPER_URL, NAME),
                        null,
                        null, null, null, null)
        if (cursor.moveToFirst())
            do {
                val wallpaperId = cursor.getInt(cursor.getColumnIndex(WALLPAPER_ID))
                val wallpaperUrl = cursor.getString(cursor.getColumnIndex(WALLPAPER_URL))
                val wallpaperName = cursor.getString(cursor.getColumnIndex(NAME))
                wallpaperList.add(LiveWallpaper(wallpaperId, wallpaperUrl, wallpaperName))

            } while (cursor.moveToNext())
        cursor.close()
        Log.e(tag, "" + wallpaperList.size)
        return wallpaperList

    }

    /**
     * SQLiteOpenHelper calls this only when the database file does not yet exist.
     */
    override fun onCreate(db: SQLiteDatabase) {
        Log.d(tag, "Creating: 0" + this.createTable)
        db.execSQL(this.createTable)
    }

    /**
     * Removes every row whose sysId equals wallpaperId, duplicates included. Returns true only if at
     * least one row was deleted.
     */
    fun removeWallpaper(wallpaperId: String): Boolean {
        return writableDatabase.delete(table, "$WALLPAPER_ID=?", arrayOf(wallpaperId)) > 0
    }


    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }


}
