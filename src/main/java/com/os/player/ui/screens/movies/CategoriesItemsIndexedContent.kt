package com.os.player.ui.screens.movies

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.stringResource

import com.os.player.R
import com.os.player.data.models.Category

/**
 * Renders one editable category row. Its list index is the position handed to the move callbacks.
 */
class CategoriesItemsIndexedContent(private val items: List<Category>, private val hiddenCategoryIds: Set<String>, private val lockedCategoryIds: Set<String>, private val movingCategoryIndex: Int, private val selectedCategoryId: String, private val scalingFactor: Float, private val editSubMode: VodEditSubMode, private val onToggleCategoryHidden: (category: Category) -> Unit, private val onToggleCategoryLocked: (category: Category) -> Unit, private val onMoveCategoryUp: (index: Int) -> Unit, private val onMoveCategoryDown: (index: Int) -> Unit, private val onSelectMovingCategory: (index: Int) -> Unit, private val onMoveSelectedCategory: (newIndex: Int) -> Unit, private val onCategoryClick: (category: Category) -> Unit) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
	override fun invoke(
		itemScope: LazyItemScope,
		index: Int,
		composer: Composer,
		changed: Int,
	) {
		sourceInformation(composer, "C183@8439L26:LazyDsl.kt#428nma")
		var `$dirty`=changed
		if (changed and 0xE == 0) `$dirty` = `$dirty` or if (composer.changed(itemScope)) 4 else 2
		if (changed and 0x70 == 0) `$dirty` = `$dirty` or if (composer.changed(index)) 32 else 16
		// The row body runs again unless itemScope and index are known unchanged (pattern 146) and
		// the composer allows skipping.
		if (`$dirty` and 0x2DB != 146 || !composer.skipping) {
			if (isTraceInProgress()) {
				traceEventStart(-1091073711, `$dirty`, -1, "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:183)")
			}
			val item=items.get(index)
			val categoryName: String
			composer.startReplaceableGroup(-283143767)
			val isHidden=hiddenCategoryIds.contains(item.categoryId)
			val isLocked=lockedCategoryIds.contains(item.categoryId)
			// Matches by position, not by id, so the highlight follows the index being moved.
			val isMoving=movingCategoryIndex == index
			// A negative index means no category is being moved
			val isAnyMoving=movingCategoryIndex>=0
			val isSelected=selectedCategoryId == item.categoryId
			val rawName=(item.categoryName?:stringResource(R.string.unknown, composer, 0))
			categoryName=rawName.uppercase()
			val scalingFactor=this.scalingFactor
			val editSubMode=this.editSubMode
			composer.startReplaceableGroup(-9105597)
			// Uses `or` rather than `||`, so both changed checks run on every pass and consume
			// their composer slots in a fixed order.
			val invalid=composer.changed(onToggleCategoryHidden)or composer.changed(item)
			var hiddenValue= composer.rememberedValue()
			if (invalid||hiddenValue===Composer.Empty) {
				hiddenValue={ onToggleCategoryHidden(item) }
				composer.updateRememberedValue(hiddenValue)
			}
			val onToggleHidden=hiddenValue as Function0<Unit>
			composer.endReplaceableGroup()
			composer.startReplaceableGroup(-9102717)
			val invalid2=composer.changed(onToggleCategoryLocked)or composer.changed(item)
			var lockedValue= composer.rememberedValue()
			if (invalid2||lockedValue===Composer.Empty) {
				lockedValue={ onToggleCategoryLocked(item) }
				composer.updateRememberedValue(lockedValue)
			}
			val onToggleLocked=lockedValue as Function0<Unit>
			composer.endReplaceableGroup()
			composer.startReplaceableGroup(-9100049)
			// The move lambdas capture index, so they must be rebuilt when it changes. Otherwise a
			// reordered row would move the category that used to sit at its old position. The 0x30
			// bits of $dirty are trusted when already known; otherwise the composer compares
			// index.
			val invalid3=composer.changed(onMoveCategoryUp)or(`$dirty` and 0x70 xor 0x30 > 0x20 && composer.changed(index) || `$dirty` and 0x30 == 0x20)
			var moveUpValue= composer.rememberedValue()
			if (invalid3||moveUpValue===Composer.Empty) {
				moveUpValue={ onMoveCategoryUp(index) }
				composer.updateRememberedValue(moveUpValue)
			}
			val onMoveUp=moveUpValue as Function0<Unit>
			composer.endReplaceableGroup()
			composer.startReplaceableGroup(-9097935)
			val invalid4=composer.changed(onMoveCategoryDown)or(`$dirty` and 0x70 xor 0x30 > 0x20 && composer.changed(index) || `$dirty` and 0x30 == 0x20)
			var moveDownValue= composer.rememberedValue()
			if (invalid4||moveDownValue===Composer.Empty) {
				moveDownValue={ onMoveCategoryDown(index) }
				composer.updateRememberedValue(moveDownValue)
			}
			val onMoveDown=moveDownValue as Function0<Unit>
			composer.endReplaceableGroup()
			composer.startReplaceableGroup(-9095595)
			val invalidSelect=composer.changed(onSelectMovingCategory)or(`$dirty` and 0x70 xor 0x30 > 0x20 && composer.changed(index) || `$dirty` and 0x30 == 0x20)
			var selectValue= composer.rememberedValue()
			if (invalidSelect||selectValue===Composer.Empty) {
				selectValue={ onSelectMovingCategory(index) }
				composer.updateRememberedValue(selectValue)
			}
			val onSelectForMove=selectValue as Function0<Unit>
			composer.endReplaceableGroup()
			composer.startReplaceableGroup(-9093291)
			val moveSelectedChanged=composer.changed(onMoveSelectedCategory)
			val invalidMoveSelected=(`$dirty` and 0x70 xor 0x30 > 0x20 && composer.changed(index) || `$dirty` and 0x30 == 0x20)or moveSelectedChanged
			var moveSelectedValue= composer.rememberedValue()
			if (invalidMoveSelected||moveSelectedValue===Composer.Empty) {
				// This row's index is the target position for the category selected for moving.
				moveSelectedValue={ onMoveSelectedCategory(index) }
				composer.updateRememberedValue(moveSelectedValue)
			}
			val onMoveToPosition=moveSelectedValue as Function0<Unit>
			composer.endReplaceableGroup()
			composer.startReplaceableGroup(-9090788)
			val invalid5=composer.changed(onCategoryClick)or composer.changed(item)
			var clickValue= composer.rememberedValue()
			if (invalid5||clickValue===Composer.Empty) {
				clickValue={ onCategoryClick(item) }
				composer.updateRememberedValue(clickValue)
			}
			val onClick=clickValue as Function0<Unit>
			composer.endReplaceableGroup()
			// Shifting $dirty left by 21 moves the index bits (0x70) to 0xE000000, the slot of the
			// ninth argument, index.
			EditableVODCategoryItem(categoryName,scalingFactor,editSubMode,isHidden,isLocked,isSelected,isMoving,isAnyMoving,index,onToggleHidden,onToggleLocked,onMoveUp,onMoveDown,onSelectForMove,onMoveToPosition,onClick,composer,`$dirty` shl 21 and 0xE000000,0)
			composer.endReplaceableGroup()
			if (isTraceInProgress()) {
				traceEventEnd()
			}
		} else {
			composer.skipToGroupEnd()
		}
	}

}
