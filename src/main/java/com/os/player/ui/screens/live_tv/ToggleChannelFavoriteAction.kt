/*
 * Binds one channel to the favorite-toggle callback, so this no-argument action toggles that
 * channel.
 */
package com.os.player.ui.screens.live_tv

import com.os.player.data.models.Channel

internal class ToggleChannelFavoriteAction(
    private val onToggleChannelFavorite: (Channel) -> Unit,
    private val channel: Channel,
) : () -> Unit {
    override fun invoke() {
        onToggleChannelFavorite(channel)
    }
}
