package animated.background.live.wallpaper.Models

/**
 * All-default fields yield a no-arg constructor; absent JSON keys keep these defaults.
 * Serializable so that MainActivity can keep the tapped wallpaper across recreation.
 */
data class LiveWallpaper(
    var id : Int = 0,
    var url : String = "",
    var name : String = ""
) : java.io.Serializable
