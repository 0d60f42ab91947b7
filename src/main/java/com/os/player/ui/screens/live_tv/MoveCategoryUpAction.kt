/*
 * Binds an index and passes it to onMoveCategoryUp when invoked.
 */
package com.os.player.ui.screens.live_tv

class MoveCategoryUpAction(
    private val onMoveCategoryUp: (Int) -> Unit,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        onMoveCategoryUp(index)
    }
}
