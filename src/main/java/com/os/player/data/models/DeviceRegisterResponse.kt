/*
 * Registration reply: a status string and days_left, which is 0 when missing.
 */
package com.os.player.data.models

import com.google.gson.annotations.SerializedName

data class DeviceRegisterResponse(
    @SerializedName("status") val status: String = "",
    @SerializedName("days_left") val daysLeft: Int = 0
)
