/*
 * Shows a two-column grid of wallpaper thumbnails fetched over Retrofit and sets the tapped one as
 * the live wallpaper. onCreate enqueues the request with this activity as the callback. onResponse
 * then fills the grid with a ThumbnailsAdapter or shows the error body, while onFailure shows a
 * fixed message. A tap reaches onWallpaperClick, which stores the item and asks for
 * WRITE_EXTERNAL_STORAGE on Android 6.0 and later when it is missing. setWallpaper then runs
 * either directly or from onRequestPermissionsResult, saving the item under PREF_WALL and opening
 * the system live-wallpaper chooser for LiveWallpaperService.
 */
package animated.background.live.wallpaper

import android.Manifest
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View

import animated.background.live.wallpaper.Adapters.ThumbnailsAdapter
import animated.background.live.wallpaper.Interfaces.WallpaperClickListener
import animated.background.live.wallpaper.Models.LiveWallpaper
import animated.background.live.wallpaper.NetworkLayer.CommunicationService
import animated.background.live.wallpaper.NetworkLayer.ServiceGenerator
import animated.background.live.wallpaper.Services.LiveWallpaperService

import java.io.IOException

import kotlinx.android.synthetic.main.activity_main.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainActivity : AppCompatActivity(), Callback<List<LiveWallpaper>>, WallpaperClickListener {
    private lateinit var viewadapter: ThumbnailsAdapter
    private lateinit var viewmanager: RecyclerView.LayoutManager
    /**
     * Request code checked in onRequestPermissionsResult; results with other codes are ignored.
     */
    private val PERMISSIONS_REQUEST_SET_WALLPAPER = 1
    /**
     * Holds the tapped wallpaper so it is still available when the permission result arrives
     * later, even in an activity recreated meanwhile.
     */
    lateinit var item: LiveWallpaper
    override fun onWallpaperClick(item: LiveWallpaper) {
        // In Android 6.0 onwards the storage permission has to be requested at run time
        this.item = item
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Here, this is the current activity
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {


                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(this,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        PERMISSIONS_REQUEST_SET_WALLPAPER)

                // PERMISSIONS_REQUEST_SET_WALLPAPER is an
                // app-defined int constant. The callback method gets the
                // result of the request.

            } else {
                // Permission has already been granted
                setWallpaper(item)
            }
        } else {
            setWallpaper(item)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        // Proceeds only when the code matches and the first result is granted; an empty array or a
        // denial does nothing.
        if (requestCode == PERMISSIONS_REQUEST_SET_WALLPAPER)
            if (grantResults.size != 0)
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setWallpaper(item)
    }

    private fun setWallpaper(item: LiveWallpaper) {
        val wpManager = WallpaperManager.getInstance(applicationContext)
        try {
            // An IOException from clear is only printed, so the flow continues to the chooser.
            wpManager.clear()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        val i = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
        i.putExtra(
                WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                ComponentName(this, LiveWallpaperService::class.java)
        )
        i.putExtra("URL", item.url)
        // URL, id and name are all stored, so the preferences describe the whole chosen item.
        // apply writes asynchronously while startActivity follows at once.
        val editor = getSharedPreferences("PREF_WALL", Context.MODE_PRIVATE)
                .edit()
        editor.putString("URL", item.url)
        editor.putInt("ID", item.id)
        editor.putString("NAME", item.name)
        editor.apply()
        // The activity is not finished, so leaving the chooser returns to the grid.
        startActivity(i)
    }

    override fun onResponse(call: Call<List<LiveWallpaper>>?, response: Response<List<LiveWallpaper>>?) {
        // response is forced non-null. A success builds a fresh adapter from the body, and the
        // spinner and error text are hidden only if currently visible.
        if (response!!.isSuccessful) {
            Log.e(tag, " list sized " + response.body().size)
            viewadapter = ThumbnailsAdapter(response.body(), this, this)
            recycler_view.adapter = viewadapter
            if (progress_bar.visibility == View.VISIBLE) progress_bar.visibility = View.GONE
            if (txt_error.visibility == View.VISIBLE) txt_error.visibility = View.GONE
        } else {
            if (progress_bar.visibility == View.VISIBLE) progress_bar.visibility = View.GONE
            txt_error.visibility = View.VISIBLE
            txt_error.text = response.errorBody().string()
            Log.e(tag, " error message " + response.errorBody().string())

        }

    }

    val tag = "MainActivity.kt"
    /**
     * Called when no HTTP response was obtained, e.g. no connection. t is forced non-null and only
     * its message is logged.
     */
    override fun onFailure(call: Call<List<LiveWallpaper>>?, t: Throwable?) {
        Log.e(tag, "failure message " + t!!.localizedMessage)
        progress_bar.visibility = View.GONE
        txt_error.visibility = View.VISIBLE
        txt_error.text = "failed to connect"

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The cast requires LiveWallpaper to be Serializable, matching putSerializable in
        // onSaveInstanceState.
        savedInstanceState?.getSerializable("item")?.let { item = it as LiveWallpaper }
        // The request is enqueued on every onCreate, including recreation after rotation. Retrofit
        // on Android delivers the callbacks on the main thread, so they can touch the views
        // directly.
        ServiceGenerator.createService().create(CommunicationService::class.java).loadWallpapers().enqueue(this)
        // The layout manager is set after enqueueing, but the callback is asynchronous, so it is
        // in place before any adapter arrives.
        viewmanager = GridLayoutManager(this, 2)
        recycler_view.setHasFixedSize(true)
        recycler_view.layoutManager = viewmanager
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The isInitialized check avoids reading the lateinit item before any tap, which would
        // throw UninitializedPropertyAccessException.
        if (this::item.isInitialized) outState.putSerializable("item", item)
    }

    override fun onDestroy() {
        super.onDestroy()


    }
}
