/*
 * Feeds a RecyclerView with one tappable thumbnail per LiveWallpaper. onCreateViewHolder inflates
 * a single_image_view cell and hands it the click listener the adapter was built with.
 * onBindViewHolder then ties that cell's click to the item at its position and has Glide load the
 * item's url as a bitmap into the cell's image view.
 */
package animated.background.live.wallpaper.Adapters

import android.content.Context
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import animated.background.live.wallpaper.Interfaces.WallpaperClickListener
import animated.background.live.wallpaper.Models.LiveWallpaper
import animated.background.live.wallpaper.R

import com.bumptech.glide.Glide

class ThumbnailsAdapter(mList: List<LiveWallpaper>, mContext: Context,mWallpaperListener: WallpaperClickListener) : RecyclerView.Adapter<ThumbnailsAdapter.ViewHolder>() {
    private var list: List<LiveWallpaper> = mList
    var context: Context = mContext
    private val tag="ThumbnailsAdapter.kt"
    private val wallpaperListener:WallpaperClickListener = mWallpaperListener

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // The click handler is replaced on every bind, so a recycled holder reports the item it
        // shows now rather than one it showed before.
        holder.bindImage(list[position])

        Glide.with(context).asBitmap().load(Uri.parse(list[position].url)).into(holder.thumbnailImage)
        Log.e(tag,"url ${list[position].url}")
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(this.context).inflate(R.layout.single_image_view, parent, false)
        return ViewHolder(view, context,wallpaperListener)
    }

    class ViewHolder(itemView: View, context: Context,wallpaperClickListener:WallpaperClickListener) : RecyclerView.ViewHolder(itemView) {

        /**
         * The non-null assertion makes holder creation throw if the inflated layout has no view
         * with this id.
         */
        val thumbnailImage: ImageView = itemView.findViewById<ImageView>(R.id.video_thumbnail)!!

        private val mWallpaperListener=wallpaperClickListener

        fun bindImage(item: LiveWallpaper) {
            itemView.setOnClickListener {
                mWallpaperListener.onWallpaperClick(item)
            }
        }
    }

}
