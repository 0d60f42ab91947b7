/*
 * Gson body for device registration; each field maps to a snake_case JSON key and defaults to an
 * empty string.
 */
package com.os.player.data.models

import com.google.gson.annotations.SerializedName

data class DeviceRegisterRequest(
    @SerializedName("device_id") val deviceId: String = "",
    @SerializedName("device_key") val deviceKey: String = "",
    @SerializedName("device_info") val deviceInfo: String = ""
)
