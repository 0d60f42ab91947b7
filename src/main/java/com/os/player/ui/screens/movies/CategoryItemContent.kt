/*
 * Renders one category row for a lazy list. It looks up the category at the given index and
 * derives its upper-cased name, movie count, locked state and selected state from the
 * constructor's lists and sets. It then passes these, with a remembered click action, to
 * VODCategoryItem.
 */
package com.os.player.ui.screens.movies

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource

import com.os.player.R
import com.os.player.data.models.Category
import com.os.player.data.models.Movie

class CategoryItemContent(private val items: List<Category>, private val allMovies: List<Movie>, private val lockedCategoryIds: Set<String>, private val sessionUnlockedCategoryIds: Set<String>, private val selectedCategoryId: String?, private val scalingFactor: Float, private val focusRequester: FocusRequester, private val onCategoryClick: (categoryId: String) -> Unit) {
	@Composable
	operator fun invoke(
		itemScope: LazyItemScope,
		index: Int,
	) {
		val item=items.get(index)
		val movieCount=allMovies.count{ it: Movie -> it.categoryId == item.categoryId }
		// Locked categories stay locked unless unlocked for this session
		val isLocked=lockedCategoryIds.contains(item.categoryId)&&!sessionUnlockedCategoryIds.contains(item.categoryId)
		// A null name becomes the localized unknown string before upper-casing, so "drama" shows
		// as "DRAMA".
		val categoryName=(item.categoryName?: stringResource(R.string.unknown)).uppercase()
		// Prefer the number of loaded movies, fall back to the count reported by the category
		val filmCount=if (movieCount>0) movieCount.toString() else (item.categoryCount?:0).toString()
		val isSelected=selectedCategoryId == item.categoryId
		// Only the selected row gets the shared focusRequester. When selectedCategoryId is null,
		// no row matches and none receives it.
		val requester=if (selectedCategoryId == item.categoryId) focusRequester else null
		// Keyed on the callback and the item, so the action object is rebuilt only when either one
		// changes.
		val onClick=remember(onCategoryClick, item) { CategoryClickAction(onCategoryClick, item) }
		VODCategoryItem(categoryName,filmCount,isSelected,isLocked,scalingFactor,requester,onClick)
	}

}
