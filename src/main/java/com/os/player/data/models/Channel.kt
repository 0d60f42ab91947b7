/*
 * Room row of the channels table and Gson model of a live stream, keyed by stream_id. The
 * favorite, last-watched, hidden and sort fields default to off, null or 0.
 */
package com.os.player.data.models

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

@Entity(tableName = "channels")
data class Channel(
    @PrimaryKey @SerializedName("stream_id") val streamId: Int = 0,
    val num: String? = null,
    val name: String? = null,
    @SerializedName("stream_icon") val streamIcon: String? = null,
    @SerializedName("category_id") val categoryId: String? = null,
    val isFavorite: Boolean = false,
    val lastWatchedAt: Long? = null,
    val isHidden: Boolean = false,
    val sortOrder: Int = 0
)
