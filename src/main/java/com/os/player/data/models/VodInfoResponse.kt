/*
 * Gson model of a VOD info reply. The info object carries the name, images, TMDB and IMDb ids,
 * release date, plot, director and cast, all as nullable strings.
 */
package com.os.player.data.models

import com.google.gson.annotations.SerializedName

data class VodInfoResponse(
    val info: VodInfo? = null
)

data class VodInfo(
    val name: String? = null,
    @SerializedName("movie_image") val movieImage: String? = null,
    @SerializedName("cover_big") val coverBig: String? = null,
    @SerializedName("tmdb_id") val tmdbId: String? = null,
    @SerializedName("imdb_id") val imdbId: String? = null,
    @SerializedName("releasedate") val releaseDate: String? = null,
    val plot: String? = null,
    val director: String? = null,
    val cast: String? = null
)
