/*
 * Binds a row index to the move-up callback, so calling it passes that index.
 */
package com.os.player.ui.screens.live_tv

internal class MoveChannelUpAction(
    private val onMoveChannelUp: (Int) -> Unit,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        onMoveChannelUp(index)
    }
}
