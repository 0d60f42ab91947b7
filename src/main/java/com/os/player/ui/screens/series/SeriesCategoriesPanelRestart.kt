/*
 * Holds every argument of one series categories panel call, including its edit-mode state, toggle
 * and move callbacks, list state, modifier, the three changed masks and the default mask, so the
 * panel can be rerun later as a (Composer, Int) -> Unit. When the Compose runtime calls invoke
 * with its composer and changed flag, all stored values go unchanged to
 * seriesCategoriesPanelRecompose, so each rerun sees exactly the arguments captured when this
 * object was built.
 */
package com.os.player.ui.screens.series

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import com.os.player.data.models.Category
import com.os.player.data.models.Series

/**
 * Restart lambda of the series categories panel: recomposes it with the captured arguments.
 */
class SeriesCategoriesPanelRestart(
    val categories: List<Category>,
    val allSeries: List<Series>,
    val selectedCategoryId: String?,
    val scalingFactor: Float,
    val focusRequester: FocusRequester,
    val onCategoryClick: (String?) -> Unit,
    val isEditMode: Boolean,
    val editSubMode: SeriesEditSubMode,
    val editCategories: List<Category>,
    val hiddenCategoryIds: Set<String>,
    val lockedCategoryIds: Set<String>,
    val selectedCategoryIds: Set<String>,
    val focusedIndex: Int,
    val onToggleHidden: (String) -> Unit,
    val onToggleLocked: (String) -> Unit,
    val onToggleSelected: (String) -> Unit,
    val onMoveUp: (String) -> Unit,
    val onMoveDown: (String) -> Unit,
    val onFocusChanged: (String) -> Unit,
    val listState: LazyListState,
    val modifier: Modifier,
    val changedMask: Int,
    val changedMask1: Int,
    val changedMask2: Int,
    val defaultMask: Int,
) : (Composer, Int) -> Unit {

    override fun invoke(composer: Composer, changed: Int) {
        // Arguments are positional, so their order here must match
        // seriesCategoriesPanelRecompose's parameters; swapping two same-typed callbacks or sets
        // would still compile but mix them up.
        seriesCategoriesPanelRecompose(
            categories, allSeries, selectedCategoryId, scalingFactor, focusRequester, onCategoryClick,
            isEditMode, editSubMode, editCategories, hiddenCategoryIds, lockedCategoryIds,
            selectedCategoryIds, focusedIndex, onToggleHidden, onToggleLocked, onToggleSelected,
            onMoveUp, onMoveDown, onFocusChanged, listState, modifier,
            changedMask, changedMask1, changedMask2, defaultMask, composer, changed
        )
    }
}
