package com.os.player.ui.utils

object SessionUtils {
    /**
     * The id of a playlist key "host_username_password": equal keys give equal ids, and the
     * password does not stand in it in clear.
     */
    fun getPlaylistId(playlist: String): String = Integer.toHexString(playlist.hashCode())
}
