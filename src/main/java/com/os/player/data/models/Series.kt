/*
 * Room row of the series table and Gson model of a series, keyed by series_id. last_modified and
 * tmdb map to lastModified and tmdbId. The favorite, watch-position, hidden and sort fields
 * default to off, null or 0.
 */
package com.os.player.data.models

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

@Entity(tableName = "series")
data class Series(
    @PrimaryKey @SerializedName("series_id") val seriesId: Int = 0,
    val name: String? = null,
    val cover: String? = null,
    val plot: String? = null,
    val releaseDate: String? = null,
    @SerializedName("last_modified") val lastModified: String? = null,
    val rating: String? = null,
    @SerializedName("category_id") val categoryId: String? = null,
    @SerializedName("tmdb") val tmdbId: String? = null,
    val added: String? = null,
    val isFavorite: Boolean = false,
    val lastWatchedAt: Long? = null,
    val lastPosition: Long? = null,
    val isHidden: Boolean = false,
    val sortOrder: Int = 0
)
