/*
 * TMDB cast members and the credits object that lists them; profile_path fills profilePath.
 */
package com.os.player.data.models

import com.google.gson.annotations.SerializedName

data class TmdbCast(
    val name: String? = null,
    val character: String? = null,
    @SerializedName("profile_path") val profilePath: String? = null
)

data class TmdbCredits(
    val cast: List<TmdbCast>? = null
)
