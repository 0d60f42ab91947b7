/*
 * Binds a list index to a move-down callback as a no-argument function.
 */
package com.os.player.ui.screens.movies

/**
 * Invokes onMoveCategoryDown(index).
 */
internal class MoveCategoryDownAction(
    private val onMoveCategoryDown: (Int) -> Unit,
    private val index: Int
) : () -> Unit {
    override fun invoke() = onMoveCategoryDown(index)
}
