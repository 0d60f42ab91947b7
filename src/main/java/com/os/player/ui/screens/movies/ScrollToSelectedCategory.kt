/*
 * Outside edit mode, scrolls the category list so the selected category's row is visible; a null
 * or unmatched id leaves the list where it is.
 */
package com.os.player.ui.screens.movies

import androidx.compose.foundation.lazy.LazyListState

import com.os.player.data.models.Category

internal suspend fun scrollToSelectedCategory(
    isEditMode: Boolean,
    selectedCategoryId: String?,
    displayCategories: List<Category>,
    listState: LazyListState
) {
    if (isEditMode) return
    val index = when (selectedCategoryId) {
        "fav" -> 1
        "recent" -> 2
        "new" -> 3
        else -> {
            if (selectedCategoryId != null) {
                val catIndex = displayCategories.indexOfFirst { it.categoryId == selectedCategoryId }
                // The fixed ids take rows 1 to 3, so a category at index 0 maps to row 4; no match
                // gives -1.
                if (catIndex >= 0) catIndex + 4 else -1
            } else -1
        }
    }
    // Only positive rows scroll, so both 0 and -1 are skipped.
    if (index > 0) {
        try {
            listState.scrollToItem(index)
        } catch (e: Exception) {
            // Scroll failures are ignored
        }
    }
}
