/*
 * Binds a select-moving-category callback to an index fixed at construction and passes that index
 * on every call.
 */
package com.os.player.ui.screens.series

internal class SelectMovingCategoryAction(
    private val onSelectMovingCategory: (Int) -> Unit,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        onSelectMovingCategory(index)
    }
}
