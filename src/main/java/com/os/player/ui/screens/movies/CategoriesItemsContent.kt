package com.os.player.ui.screens.movies

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource

import com.os.player.R
import com.os.player.data.models.Category
import com.os.player.data.models.Movie

/**
 * Renders one category row of a lazy list. The index must be valid for items, and the row counts
 * movies from allMovies.
 */
class CategoriesItemsContent(private val items: List<Category>, private val allMovies: List<Movie>, private val lockedCategoryIds: Set<String>, private val sessionUnlockedCategoryIds: Set<String>, private val selectedCategoryId: String, private val scalingFactor: Float, private val focusRequester: FocusRequester, private val onCategoryClick: (category: Category) -> Unit) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
	override fun invoke(
		itemScope: LazyItemScope,
		index: Int,
		composer: Composer,
		changed: Int,
	) {
		val `$changed`=changed
		sourceInformation(composer, "C148@6730L22:LazyDsl.kt#428nma")
		var `$dirty`=`$changed`
		// The 0xE bits of changed belong to itemScope and the 0x70 bits to index. When the caller
		// left them unset, the composer is asked: 4 or 32 mean changed, 2 or 16 mean unchanged.
		if (`$changed` and 0xE == 0) `$dirty` = `$dirty` or if (composer.changed(itemScope)) 4 else 2
		if (`$changed` and 0x70 == 0) `$dirty` = `$dirty` or if (composer.changed(index)) 32 else 16
		// The row body runs again unless both parameters are known unchanged (pattern 146) and the
		// composer allows skipping.
		if (`$dirty` and 0x2DB != 146 || !composer.skipping) {
			if (isTraceInProgress()) {
				traceEventStart(-632812321, `$dirty`, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:148)")
			}
			val item=items.get(index)
			val onClick: Function0<Unit>
			composer.startReplaceableGroup(-284122840)
			// Scans all movies on every recomposition of this row, so the cost grows with
			// allMovies.
			val movieCount=allMovies.count{ it: Movie -> it.categoryId == item.categoryId }
			// Locked categories stay locked unless unlocked for this session
			val isLocked=lockedCategoryIds.contains(item.categoryId)&&!sessionUnlockedCategoryIds.contains(item.categoryId)
			// A null name shows the localized unknown text, upper-cased like real names.
			val categoryName=(item.categoryName?: stringResource(R.string.unknown, composer, (0 shr 0x3 and 0xE))).uppercase()
			// Prefer the number of loaded movies, fall back to the count reported by the category
			val filmCount=if (movieCount>0) movieCount.toString() else (item.categoryCount?:0).toString()
			val isSelected=selectedCategoryId == item.categoryId
			val scalingFactor=this.scalingFactor
			// Only the selected row receives the focus requester.
			val requester=if (selectedCategoryId == item.categoryId) focusRequester else null
			composer.startReplaceableGroup(-9141188)
			// The click lambda is rebuilt only when the callback or the item changes, so the row
			// keeps the same instance otherwise.
			val invalid=composer.changed(onCategoryClick)or composer.changed(item)
			var remembered=composer.rememberedValue()
			if (invalid||remembered===Composer.Empty){
				remembered={ onCategoryClick(item) }
				composer.updateRememberedValue(remembered)
			}
			onClick=remembered as Function0<Unit>
			composer.endReplaceableGroup()
			VODCategoryItem(categoryName,filmCount,isSelected,isLocked,scalingFactor,requester,onClick,composer,0,0)
			composer.endReplaceableGroup()
			if (isTraceInProgress()) {
				traceEventEnd()
			}
		} else {
			composer.skipToGroupEnd()
		}
	}

}
