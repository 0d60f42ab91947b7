/*
 * Renders one category row in edit mode. For the category at the given index, it reads the hidden,
 * locked, moving and selected state from the constructor's sets and moving index. It builds
 * remembered action objects that bind each callback to either the category or its index. It then
 * passes everything, with editSubMode, to EditableVODCategoryItem.
 */
package com.os.player.ui.screens.movies

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import com.os.player.R
import com.os.player.data.models.Category

class EditableCategoryItemContent(private val items: List<Category>, private val hiddenCategoryIds: Set<String>, private val lockedCategoryIds: Set<String>, private val movingCategoryIndex: Int, private val selectedCategoryId: String?, private val scalingFactor: Float, private val editSubMode: VodEditSubMode, private val onToggleCategoryHidden: (categoryId: String) -> Unit, private val onToggleCategoryLocked: (categoryId: String) -> Unit, private val onMoveCategoryUp: (index: Int) -> Unit, private val onMoveCategoryDown: (index: Int) -> Unit, private val onSelectMovingCategory: (index: Int) -> Unit, private val onMoveSelectedCategory: (newIndex: Int) -> Unit, private val onCategoryClick: (categoryId: String) -> Unit) {
	@Composable
	operator fun invoke(
		itemScope: LazyItemScope,
		index: Int,
	) {
		val item=items.get(index)
		val isHidden=hiddenCategoryIds.contains(item.categoryId)
		// Only lockedCategoryIds is checked, with no session unlock, so the row shows the stored
		// lock state.
		val isLocked=lockedCategoryIds.contains(item.categoryId)
		// Compares positions, not ids, so after a reorder the flag follows whichever category now
		// sits at movingCategoryIndex.
		val isMoving=movingCategoryIndex == index
		// A negative index means no category is being moved
		val isAnyMoving=movingCategoryIndex>=0
		val isSelected=selectedCategoryId == item.categoryId
		val rawName=(item.categoryName?:stringResource(R.string.unknown))
		val categoryName=rawName.uppercase()
		// The hide and lock toggles bind to the item, so they stay correct if the row's index
		// changes. remember rebuilds them only when the callback or the item changes.
		val onToggleHidden=remember(onToggleCategoryHidden, item) { ToggleCategoryHiddenAction(onToggleCategoryHidden, item) }
		val onToggleLocked=remember(onToggleCategoryLocked, item) { ToggleCategoryLockedAction(onToggleCategoryLocked, item) }
		// The move lambdas capture index, so they must be rebuilt when it changes. Otherwise a
		// reordered row would move the category that used to sit at its old position.
		val onMoveUp=remember(onMoveCategoryUp, index) { MoveCategoryUpAction(onMoveCategoryUp, index) }
		val onMoveDown=remember(onMoveCategoryDown, index) { MoveCategoryDownAction(onMoveCategoryDown, index) }
		val onSelectForMove=remember(onSelectMovingCategory, index) { SelectMovingCategoryAction(onSelectMovingCategory, index) }
		val onMoveToPosition=remember(onMoveSelectedCategory, index) { MoveSelectedCategoryAction(onMoveSelectedCategory, index) }
		// The click binds to the item like the toggles, unlike the index-bound move actions above.
		val onClick=remember(onCategoryClick, item) { CategoryRowClickAction(onCategoryClick, item) }
		EditableVODCategoryItem(categoryName,scalingFactor,editSubMode,isHidden,isLocked,isSelected,isMoving,isAnyMoving,index,onToggleHidden,onToggleLocked,onMoveUp,onMoveDown,onSelectForMove,onMoveToPosition,onClick)
	}

}
