/*
 * Callback contract for reporting which LiveWallpaper the user tapped.
 */
package animated.background.live.wallpaper.Interfaces

import animated.background.live.wallpaper.Models.LiveWallpaper

interface WallpaperClickListener {
    fun onWallpaperClick(item: LiveWallpaper)
}
