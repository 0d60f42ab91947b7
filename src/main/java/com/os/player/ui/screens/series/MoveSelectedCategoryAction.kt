/*
 * Binds a move-selected-category callback to an index fixed at construction and passes that index
 * on every call.
 */
package com.os.player.ui.screens.series

internal class MoveSelectedCategoryAction(
    private val onMoveSelectedCategory: (Int) -> Unit,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        onMoveSelectedCategory(index)
    }
}
