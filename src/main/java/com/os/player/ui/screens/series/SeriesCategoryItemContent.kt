/*
 * Builds one row of the editable series category list from a position in items. Each call looks up
 * the category at that index and derives its hidden, locked, selected and moving flags from the id
 * sets, the selected id and movingCategoryIndex. It then passes these to
 * EditableSeriesCategoryItem, with each callback wrapped in an action bound to the category or the
 * index. The constructor holds state shared by all rows, so every row reads the same sets and move
 * index.
 */
package com.os.player.ui.screens.series

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.os.player.R
import com.os.player.data.models.Category

/**
 * Call invoke once per lazy list item, passing that item's index. The flags are recomputed on each
 * call, so a new instance with updated sets refreshes every row.
 */
class SeriesCategoryItemContent(private val items: List<Category>, private val hiddenCategoryIds: Set<String>, private val lockedCategoryIds: Set<String>, private val movingCategoryIndex: Int, private val selectedCategoryId: String?, private val scalingFactor: Float, private val editSubMode: SeriesEditSubMode, private val onToggleCategoryHidden: (String) -> Unit, private val onToggleCategoryLocked: (String) -> Unit, private val onMoveCategoryUp: (Int) -> Unit, private val onMoveCategoryDown: (Int) -> Unit, private val onSelectMovingCategory: (Int) -> Unit, private val onMoveSelectedCategory: (Int) -> Unit, private val onCategoryClick: (String) -> Unit) {
  @Composable
  operator fun invoke(scope: LazyItemScope, index: Int) {
    // The index must lie within items, or the list access throws.
    val category = items[index]
    val isHidden = hiddenCategoryIds.contains(category.categoryId)
    val isLocked = lockedCategoryIds.contains(category.categoryId)
    // The row whose index equals movingCategoryIndex is passed as the background row, so it shows
    // as the one being moved.
    val isMoving = movingCategoryIndex == index
    // A negative index means no move is in progress. For example, -1 sets hasMovingCategory to
    // false for every row, while 3 sets it to true on all rows.
    val hasMovingCategory = movingCategoryIndex >= 0
    val isSelected = selectedCategoryId == category.categoryId
    // A null name falls back to the localized unknown string. Kotlin's uppercase() converts
    // without regard to the device locale.
    val label = (category.categoryName ?: stringResource(R.string.unknown)).uppercase()
    // Each callback is remembered per callback and category or index, so the row gets the same
    // action instances until one of those changes.
    EditableSeriesCategoryItem(title = label, scale = scalingFactor, mode = editSubMode, isHidden = isHidden, isProtected = isLocked, isSelected = isSelected, isBackground = isMoving, isMoveActive = hasMovingCategory, editedIndex = index, onHide = remember(onToggleCategoryHidden, category) { ToggleCategoryHiddenAction(onToggleCategoryHidden, category) }, onToggleProtected = remember(onToggleCategoryLocked, category) { ToggleCategoryLockedAction(onToggleCategoryLocked, category) }, onMoveUp = remember(onMoveCategoryUp, index) { MoveCategoryUpAction(onMoveCategoryUp, index) }, onMoveDown = remember(onMoveCategoryDown, index) { MoveCategoryDownAction(onMoveCategoryDown, index) }, onStartMove = remember(onSelectMovingCategory, index) { SelectMovingCategoryAction(onSelectMovingCategory, index) }, onEndMove = remember(onMoveSelectedCategory, index) { MoveSelectedCategoryAction(onMoveSelectedCategory, index) }, onClick = remember(onCategoryClick, category) { CategoryRowClickAction(onCategoryClick, category) })
  }
}
