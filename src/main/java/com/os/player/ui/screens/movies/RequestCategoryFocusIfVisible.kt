package com.os.player.ui.screens.movies

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

/**
 * Moves focus to the category list when it is visible.
 */
internal fun requestCategoryFocusIfVisible(categoryFocusRequester: FocusRequester, isCategoriesVisibleState: MutableState<Boolean>): Unit {
    // Does nothing while categories are hidden; any exception from requestFocus is swallowed, so
    // callers never see it fail.
    if (isCategoriesVisibleState.value) try {
        categoryFocusRequester.requestFocus()
    } catch (e: Exception) {
        // Ignored when the focus target is not available.
    }
}
