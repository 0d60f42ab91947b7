/*
 * Binds a row index to the move-selected-channel callback, so calling it passes that index.
 */
package com.os.player.ui.screens.live_tv

internal class MoveSelectedChannelAction(
    private val onMoveSelectedChannel: (Int) -> Unit,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        onMoveSelectedChannel(index)
    }
}
