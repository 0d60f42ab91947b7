/*
 * Binds an index, passing it to the move-down callback when invoked.
 */
package com.os.player.ui.screens.live_tv

class MoveCategoryDownAction(
    private val onMoveCategoryDown: (Int) -> Unit,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        onMoveCategoryDown(index)
    }
}
