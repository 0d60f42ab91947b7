/*
 * Moves focus to the category list only while it is visible, ignoring any exception the focus
 * request throws.
 */
package com.os.player.ui.screens.series

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

internal suspend fun CategoryFocusEffect(
    categoryFocusRequester: FocusRequester,
    isCategoriesVisibleState: MutableState<Boolean>
) {
    if (isCategoriesVisibleState.value) {
        try { categoryFocusRequester.requestFocus() } catch (_: Exception) {}
    }
}
