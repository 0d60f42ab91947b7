/*
 * Gson model pairing the user_info and server_info objects; either is null when absent.
 */
package com.os.player.data.models

import com.google.gson.annotations.SerializedName

data class LoginResponse(
    @SerializedName("user_info") val userInfo: UserInfo? = null,
    @SerializedName("server_info") val serverInfo: ServerInfo? = null
)
