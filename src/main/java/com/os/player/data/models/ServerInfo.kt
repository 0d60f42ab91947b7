/*
 * Server part of the login reply; only its url field is modeled.
 */
package com.os.player.data.models

data class ServerInfo(
    val url: String? = null
)
