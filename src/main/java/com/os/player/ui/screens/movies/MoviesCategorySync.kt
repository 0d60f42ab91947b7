/*
 * Overwrites the editable category list and the hidden and locked id sets from the current
 * categories.
 */
package com.os.player.ui.screens.movies

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.os.player.data.models.Category

internal fun syncCategoryState(
    categoriesState: State<List<Category>>,
    editCategoryList: MutableState<List<Category>>,
    hiddenCategoryIds: MutableState<Set<String>>,
    lockedCategoryIds: MutableState<Set<String>>,
) {
    val cats = categoriesState.value
    // sortedBy is stable, so categories with equal sortOrder keep their incoming order.
    editCategoryList.value = cats.sortedBy { it.sortOrder }
    // Collecting into a set drops duplicate ids. An empty category list leaves all three states
    // empty.
    hiddenCategoryIds.value = cats.filter { it.isHidden }.map { it.categoryId }.toSet()
    lockedCategoryIds.value = cats.filter { it.isLocked }.map { it.categoryId }.toSet()
}
