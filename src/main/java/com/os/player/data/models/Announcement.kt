/*
 * Gson model of an announcement; the JSON created_at key fills createdAt.
 */
package com.os.player.data.models

import com.google.gson.annotations.SerializedName

data class Announcement(
    val title: String? = null,
    val content: String? = null,
    @SerializedName("created_at") val createdAt: String? = null
)
