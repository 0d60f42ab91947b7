/*
 * One saved account's login details; credentials default to empty strings and isRemote to false.
 */
package com.os.player.data.models

data class Account(
    val accountName: String? = null,
    val username: String = "",
    val password: String = "",
    val serverUrl: String? = null,
    val serverName: String? = null,
    val expDate: String? = null,
    val isRemote: Boolean = false
)
