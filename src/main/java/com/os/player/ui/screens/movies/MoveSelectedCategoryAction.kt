/*
 * Binds a list index to the move-selected callback for a no-argument call site.
 */
package com.os.player.ui.screens.movies

/**
 * Invokes onMoveSelectedCategory(index).
 */
internal class MoveSelectedCategoryAction(
    private val onMoveSelectedCategory: (Int) -> Unit,
    private val index: Int
) : () -> Unit {
    override fun invoke() = onMoveSelectedCategory(index)
}
