/*
 * Draws one row of a lazy category list. It fetches the category at the given index, works out
 * whether the row is selected and locked, and passes the text, the flags and a click action to
 * SeriesCategoryItem.
 */
package com.os.player.ui.screens.series

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import com.os.player.R
import com.os.player.data.models.Category

class CategoryItemContent(
    private val items: List<Category>,
    private val selectedCategoryId: String?,
    private val lockedCategoryIds: Set<String>,
    private val sessionUnlockedCategoryIds: Set<String>,
    private val scalingFactor: Float,
    private val focusRequester: FocusRequester,
    private val onCategoryClick: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val category = items.get(index)
        val selected = selectedCategoryId == category.categoryId
        // A row counts as locked only if its id is locked and not unlocked for this session. For
        // example, locked {"a"} with session-unlocked {"a"} gives false.
        val locked = lockedCategoryIds.contains(category.categoryId) && !sessionUnlockedCategoryIds.contains(category.categoryId)
        // A null name shows the upper-cased unknown string, and a null count shows "0". Only the
        // selected row gets the focus requester. remember builds a new click action only when the
        // callback or category changes.
        SeriesCategoryItem(
            (category.categoryName ?: stringResource(R.string.unknown)).uppercase(),
            (category.categoryCount ?: 0).toString(),
            selected,
            locked,
            scalingFactor,
            if (selected) focusRequester else null,
            remember(onCategoryClick, category) { CategoryClickAction(onCategoryClick, category) }
        )
    }
}
