package com.os.player.ui.screens.series

/**
 * TMDB image addresses: a base, a size and the file path. The base reads the
 * os.player.tmdb.image.url property (TMDB's own address by default) each time it is used.
 */
object NetworkConstants {
    val TMDB_IMAGE_BASE: String get() = System.getProperty("os.player.tmdb.image.url", "https://image.tmdb.org/t/p/")
    val TMDB_IMAGE_BASE_W300: String get() = TMDB_IMAGE_BASE + "w300"
    val TMDB_IMAGE_BASE_POSTER_W342: String get() = TMDB_IMAGE_BASE + "w342"

    /** The image's address, or null without a path. */
    fun imageUrl(base: String, path: String?): String? = path?.let { base + it }
}
