/*
 * Binds one channel to a channel click callback, so calling this no-argument action passes that
 * channel on.
 */
package com.os.player.ui.screens.live_tv

import com.os.player.data.models.Channel

internal class ChannelRowClick(
    private val onChannelClick: (Channel) -> Unit,
    private val channel: Channel,
) : () -> Unit {
    override fun invoke() {
        onChannelClick(channel)
    }
}
