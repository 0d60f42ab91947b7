/*
 * Binds a list index to the select-for-moving callback as a no-argument function.
 */
package com.os.player.ui.screens.movies

/**
 * Invokes onSelectMovingCategory(index).
 */
internal class SelectMovingCategoryAction(
    private val onSelectMovingCategory: (Int) -> Unit,
    private val index: Int
) : () -> Unit {
    override fun invoke() = onSelectMovingCategory(index)
}
