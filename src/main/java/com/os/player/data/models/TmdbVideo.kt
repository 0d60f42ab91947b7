/*
 * A TMDB video's key, name and type, and the results list holding them.
 */
package com.os.player.data.models

data class TmdbVideo(
    val key: String = "",
    val name: String? = null,
    val type: String? = null
)

data class TmdbVideos(
    val results: List<TmdbVideo>? = null
)
