/*
 * Makes the categories list visible, skipping the write when it is already visible.
 */
package com.os.player.ui.screens.movies

import androidx.compose.runtime.MutableState

class MoviesShowCategoriesAction(private val isCategoriesVisibleState: MutableState<Boolean>) :
    () -> Unit {
    override fun invoke() {
        if (!isCategoriesVisibleState.value) isCategoriesVisibleState.value = true
    }
}
