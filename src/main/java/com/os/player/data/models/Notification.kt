/*
 * Plain notification record; every field has a non-null default, 0 or empty.
 */
package com.os.player.data.models

data class Notification(
    val id: Int = 0,
    val title: String = "",
    val content: String = "",
    val date: String = ""
)
