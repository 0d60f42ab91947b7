/*
 * Binds one channel to the hidden-toggle callback, passing the channel's streamId converted to a
 * string as the id.
 */
package com.os.player.ui.screens.live_tv

import com.os.player.data.models.Channel

internal class ToggleChannelHiddenAction(
    private val onToggleChannelHidden: (String) -> Unit,
    private val channel: Channel,
) : () -> Unit {
    override fun invoke() {
        onToggleChannelHidden(channel.streamId.toString())
    }
}
