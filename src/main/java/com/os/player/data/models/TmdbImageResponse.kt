/*
 * TMDB logos and backdrops; each list is empty when the JSON lacks it.
 */
package com.os.player.data.models

data class TmdbImageResponse(
    val logos: List<TmdbImage> = emptyList(),
    val backdrops: List<TmdbImage> = emptyList()
)
