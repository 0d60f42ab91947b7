package com.os.player.data.models

import com.google.gson.annotations.SerializedName

// credits, videos and images come with append_to_response.
data class TmdbMovieDetail(
    val id: Int = 0,
    val title: String? = null,
    @SerializedName("original_title") val originalTitle: String? = null,
    val overview: String? = null,
    @SerializedName("poster_path") val posterPath: String? = null,
    @SerializedName("backdrop_path") val backdropPath: String? = null,
    val credits: TmdbCredits? = null,
    val videos: TmdbVideos? = null,
    val images: TmdbImageResponse? = null
)
