/*
 * Binds a move-down callback to an index fixed at construction and passes it on every call.
 */
package com.os.player.ui.screens.series

internal class MoveCategoryDownAction(
    private val onMoveCategoryDown: (Int) -> Unit,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        onMoveCategoryDown(index)
    }
}
