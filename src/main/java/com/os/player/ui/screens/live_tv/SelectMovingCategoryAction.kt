/*
 * Binds an index and passes it to onSelectMovingCategory when invoked.
 */
package com.os.player.ui.screens.live_tv

class SelectMovingCategoryAction(
    private val onSelectMovingCategory: (Int) -> Unit,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        onSelectMovingCategory(index)
    }
}
