/*
 * Latest version string and its update_url; both are null when missing.
 */
package com.os.player.data.models

import com.google.gson.annotations.SerializedName

data class VersionResponse(
    @SerializedName("version") val version: String? = null,
    @SerializedName("update_url") val updateUrl: String? = null
)
