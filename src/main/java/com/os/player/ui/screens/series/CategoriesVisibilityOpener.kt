package com.os.player.ui.screens.series

import androidx.compose.runtime.MutableState

/**
 * Shows the categories panel if it is hidden.
 */
internal class CategoriesVisibilityOpener(
    private val isCategoriesVisibleDelegate: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // This only ever opens the panel; an already visible panel is left untouched.
        if (!isCategoriesVisibleDelegate.value) {
            isCategoriesVisibleDelegate.value = true
        }
    }
}
