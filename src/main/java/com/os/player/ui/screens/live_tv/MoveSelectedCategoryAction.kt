/*
 * Binds an index and passes it to onMoveSelectedCategory when invoked.
 */
package com.os.player.ui.screens.live_tv

class MoveSelectedCategoryAction(
    private val onMoveSelectedCategory: (Int) -> Unit,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        onMoveSelectedCategory(index)
    }
}
