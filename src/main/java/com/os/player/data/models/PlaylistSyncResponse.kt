/*
 * One playlist entry from a sync reply; RemotePlaylist is another name for it.
 */
package com.os.player.data.models

data class PlaylistSyncResponse(
    val name: String? = null,
    val username: String? = null,
    val password: String? = null,
    val url: String? = null,
    val type: String? = null
)

typealias RemotePlaylist = PlaylistSyncResponse
