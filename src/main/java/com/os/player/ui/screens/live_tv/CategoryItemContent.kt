/*
 * Renders one category-list row: takes the category at the given index, derives its name, count,
 * selected and locked state, and passes them to CategoryItem.
 */
package com.os.player.ui.screens.live_tv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import com.os.player.R
import com.os.player.data.models.Category
import com.os.player.data.models.Channel

class CategoryItemContent(
    private val items: List<Category>,
    private val allChannels: List<Channel>,
    private val lockedCategoryIds: Set<String>,
    private val sessionUnlockedCategoryIds: Set<String>,
    private val selectedCategoryId: String?,
    private val scalingFactor: Float,
    private val onCategoryClick: (String) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(p1: LazyItemScope, p2: Int) {
        val category = items[p2]
        // Scans every loaded channel on each row to count those in this category.
        val categoryChannelCount = allChannels.count { channel: Channel -> channel.categoryId == category.categoryId }
        // Locked only when the ID is in the locked set and not unlocked for this session.
        val isLocked =
            lockedCategoryIds.contains(category.categoryId) && !sessionUnlockedCategoryIds.contains(
                category.categoryId
            )
        val categoryName = category.categoryName ?: stringResource(R.string.unknown)
        // Prefers the counted channels; with zero matches it falls back to the category's own
        // count, or 0 when that is null.
        val categoryCount = if (categoryChannelCount > 0) categoryChannelCount else category.categoryCount ?: 0
        val isSelected = selectedCategoryId == category.categoryId
        // Remembered so the click action keeps its identity across recompositions until the
        // callback or category changes.
        val onCategoryClickAction = remember(onCategoryClick, category) {
            CategoryClickAction(onCategoryClick, category)
        }
        CategoryItem(
            name = categoryName.uppercase(),
            count = categoryCount.toString(),
            isSelected = isSelected,
            isLocked = isLocked,
            scalingFactor = scalingFactor,
            onClick = onCategoryClickAction
        )
    }
}
