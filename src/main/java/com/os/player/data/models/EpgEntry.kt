package com.os.player.data.models

import com.google.gson.annotations.SerializedName

// Xtream sends title and description base64-encoded.
data class EpgEntry(
    val title: String? = null,
    val description: String? = null,
    val start: String? = null,
    val end: String? = null,
    @SerializedName("start_timestamp") val startTimestamp: String? = null,
    @SerializedName("stop_timestamp") val stopTimestamp: String? = null
)
