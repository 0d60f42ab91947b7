package com.os.player.ui.screens.series

import androidx.compose.foundation.lazy.LazyListState
import com.os.player.data.models.Category
import kotlinx.coroutines.CoroutineScope

/**
 * Scrolls the categories list to the selected entry when not in edit mode.
 */
internal class ScrollToSelectedCategory(
    private val isEditMode: Boolean,
    private val selectedCategoryId: String?,
    private val displayCategories: List<Category>,
    private val listState: LazyListState,
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        if (isEditMode) return
        val index = when (selectedCategoryId) {
            null -> 0
            "fav" -> 1
            "recent" -> 2
            "new" -> 3
            else -> {
                // Example: a category at position 2 in displayCategories becomes list item 6.
                val position = displayCategories.indexOfFirst { it.categoryId == selectedCategoryId }
                // The four fixed entries (all, favorites, recent, new) come before the categories
                if (position >= 0) position + 4 else -1
            }
        }
        // Index 0 ("all") and -1 (id not found in displayCategories) both skip scrolling.
        if (index > 0) {
            // Any exception from the scroll is discarded and the function returns normally.
            try {
                listState.scrollToItem(index)
            } catch (e: Exception) {
            }
        }
    }
}
