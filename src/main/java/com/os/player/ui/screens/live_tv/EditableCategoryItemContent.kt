/*
 * Draws one row of the editable category list. For the category at the given index, it works out
 * display flags and a channel count from the state passed to the constructor, then draws
 * EditableCategoryItem. Callbacks that take an index are wrapped in action objects bound to this
 * row's index. Hide, lock and click get lambdas over the category itself.
 */
package com.os.player.ui.screens.live_tv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.os.player.R
import com.os.player.data.models.Category
import com.os.player.data.models.Channel

internal class EditableCategoryItemContent(
    private val items: List<Category>,
    private val allChannels: List<Channel>,
    private val hiddenCategoryIds: Set<String>,
    private val movingCategoryIndex: Int,
    private val selectedCategoryId: String?,
    private val lockedCategoryIds: Set<String>,
    private val scalingFactor: Float,
    private val editSubMode: EditSubMode,
    private val onToggleCategoryHidden: (Category) -> Unit,
    private val onToggleCategoryLocked: (Category) -> Unit,
    private val onMoveCategoryUp: (Int) -> Unit,
    private val onMoveCategoryDown: (Int) -> Unit,
    private val onSelectMovingCategory: (Int) -> Unit,
    private val onMoveSelectedCategory: (Int) -> Unit,
    private val onCategoryClick: (Category) -> Unit,
) {
    /**
     * Called once for each list index; the index must lie within items, or the lookup throws.
     */
    @Composable
    operator fun invoke(
        lazyItemScope: LazyItemScope,
        index: Int,
    ) {
        val category = items[index]
        val categoryId = category.categoryId

        // Scans every loaded channel each time it is called. For example, 3 matches out of 500
        // channels gives 3.
        val channelCount = allChannels.count {
            (it.categoryId == categoryId)
        }

        val isHidden = hiddenCategoryIds.contains(categoryId)
        // A movingCategoryIndex below 0 means no move is in progress. When it is 4, every row is
        // in moving mode, but only row 4 is marked as moving.
        val isMoving = (movingCategoryIndex == index)
        val isMovingMode = movingCategoryIndex >= 0
        // When selectedCategoryId is null, no row is selected unless a category's id is also null.
        val isSelected = (selectedCategoryId == categoryId)
        val isLocked = lockedCategoryIds.contains(categoryId)

        // The title is the category name, or the unknown string if the name is null, uppercased.
        // With 0 matching channels and categoryCount 12, the count shown is "12"; with
        // categoryCount null, it is "0".
        EditableCategoryItem(
            title = (category.categoryName ?: stringResource(id = R.string.unknown)).uppercase(),
            index = index,
            // Without loaded channels in this category, fall back to the count reported by the category itself
            channelCount = (channelCount.takeIf { it > 0 } ?: category.categoryCount ?: 0).toString(),
            isHidden = isHidden,
            isLocked = isLocked,
            isSelected = isSelected,
            isMoving = isMoving,
            isMovingMode = isMovingMode,
            scalingFactor = scalingFactor,
            editSubMode = editSubMode,
            onToggleHidden = { onToggleCategoryHidden(category) },
            onToggleLocked = { onToggleCategoryLocked(category) },
            onMoveUp = MoveCategoryUpAction(onMoveCategoryUp, index),
            onMoveDown = MoveCategoryDownAction(onMoveCategoryDown, index),
            onSelectMoving = SelectMovingCategoryAction(onSelectMovingCategory, index),
            onMoveSelected = MoveSelectedCategoryAction(onMoveSelectedCategory, index),
            onClick = { onCategoryClick(category) }
        )
    }
}
