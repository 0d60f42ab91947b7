/*
 * Gson model of user_info from the login reply: credentials, an Int auth, status, expiry and
 * connection counts as strings. Every field is nullable.
 */
package com.os.player.data.models

import com.google.gson.annotations.SerializedName

data class UserInfo(
    val username: String? = null,
    val password: String? = null,
    val auth: Int? = null,
    val status: String? = null,
    @SerializedName("exp_date") val expDate: String? = null,
    @SerializedName("active_cons") val activeCons: String? = null,
    @SerializedName("max_connections") val maxConnections: String? = null,
    val host: String? = null
)
