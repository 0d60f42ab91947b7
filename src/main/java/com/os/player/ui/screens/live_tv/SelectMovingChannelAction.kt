/*
 * Binds a row index to the select-moving-channel callback, so calling it passes that index.
 */
package com.os.player.ui.screens.live_tv

internal class SelectMovingChannelAction(
    private val onSelectMovingChannel: (Int) -> Unit,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        onSelectMovingChannel(index)
    }
}
