/*
 * Rebuilds the editing state from the current categories: an edit list ordered by sortOrder, plus
 * sets of hidden and locked category ids.
 */
package com.os.player.ui.screens.series

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.os.player.data.models.Category

private fun refreshCategoryState(
    categories: State<List<Category>>,
    editCategoryList: MutableState<List<Category>>,
    hiddenCategoryIds: MutableState<Set<String>>,
    lockedCategoryIds: MutableState<Set<String>>
) {
    editCategoryList.value = categories.value.sortedBy { it.sortOrder }
    // The sets drop duplicate ids. A category can appear in both the hidden and the locked set.
    hiddenCategoryIds.value = categories.value
        .filter { it.isHidden }
        .map { it.categoryId }
        .toSet()
    lockedCategoryIds.value = categories.value
        .filter { it.isLocked }
        .map { it.categoryId }
        .toSet()
}
