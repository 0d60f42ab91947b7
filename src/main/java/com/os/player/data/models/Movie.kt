/*
 * Room row of the movies table and Gson model of a VOD item, keyed by stream_id. The JSON tmdb and
 * year keys fill tmdbId and date. isFavorite, lastWatchedAt, lastPosition, isHidden and sortOrder
 * have no JSON renaming and default to off, null or 0.
 */
package com.os.player.data.models

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

@Entity(tableName = "movies")
data class Movie(
    @PrimaryKey @SerializedName("stream_id") val streamId: Int = 0,
    val name: String? = null,
    @SerializedName("stream_icon") val streamIcon: String? = null,
    val rating: String? = null,
    val added: String? = null,
    @SerializedName("category_id") val categoryId: String? = null,
    @SerializedName("container_extension") val containerExtension: String? = null,
    @SerializedName("tmdb") val tmdbId: String? = null,
    @SerializedName("year") val date: String? = null,
    val isFavorite: Boolean = false,
    val lastWatchedAt: Long? = null,
    val lastPosition: Long? = null,
    val isHidden: Boolean = false,
    val sortOrder: Int = 0
)
