/*
 * Binds a row index to the move-down callback, so calling it passes that index.
 */
package com.os.player.ui.screens.live_tv

internal class MoveChannelDownAction(
    private val onMoveChannelDown: (Int) -> Unit,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        onMoveChannelDown(index)
    }
}
