/*
 * Binds a list index to a move-up callback as a no-argument function.
 */
package com.os.player.ui.screens.movies

/**
 * Invokes onMoveCategoryUp(index).
 */
internal class MoveCategoryUpAction(
    private val onMoveCategoryUp: (Int) -> Unit,
    private val index: Int
) : () -> Unit {
    override fun invoke() = onMoveCategoryUp(index)
}
