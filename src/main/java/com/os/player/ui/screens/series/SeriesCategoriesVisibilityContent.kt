/*
 * Renders the series category panel from caller-owned Compose states and turns the panel's
 * callbacks into writes to those same states. Outside edit mode, selecting a category fetches its
 * series through the view model. A locked category that is not unlocked this session instead
 * queues a PIN unlock, or raises an error toast when no PIN exists. In edit mode, the callbacks
 * toggle hidden ids, lock a category or queue it for unlocking, swap neighbours, or move an item
 * picked with start-move to a target index. Locking happens at once; unlocking only records the
 * pending id.
 */
package com.os.player.ui.screens.series

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import com.os.player.data.models.Category
import com.os.player.data.models.Series
import com.os.player.ui.viewmodel.HomeViewModel

/**
 * Every state is passed in rather than created here, so writes such as the pending unlock ids and
 * the toast flag land in state the caller owns.
 */
class SeriesCategoriesVisibilityContent(
    private val viewModel: HomeViewModel,
    private val scalingFactor: Float,
    private val categoryFocusRequester: FocusRequester,
    private val categoriesListState: LazyListState,
    private val editCategoryListState: MutableState<List<Category>>,
    private val hiddenCategoryIdsState: MutableState<Set<String>>,
    private val isEditModeState: MutableState<Boolean>,
    private val selectedCategoryIdState: State<String?>,
    private val lockedCategoryIdsState: MutableState<Set<String>>,
    private val sessionUnlockedCategoryIdsState: State<Set<String>>,
    private val parentalPinState: State<String?>,
    private val showLockErrorToastState: MutableState<Boolean>,
    private val normalUnlockPendingCategoryIdState: MutableState<String?>,
    private val editSubModeState: MutableState<SeriesEditSubMode>,
    private val movingCategoryIndexState: MutableIntState,
    private val unlockPendingCategoryIdState: MutableState<String?>
) {
    @Composable
    operator fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
        // collectAsState turns the view model's series flow into State, and readSeries reads its
        // value for the panel.
        val seriesItems = viewModel.allSeriesItems.collectAsState()
        val rawEditList = editCategoryListState.value
        val hiddenIds = hiddenCategoryIdsState.value
        val isEditMode = isEditModeState.value
        // In edit mode every category is shown so hidden ones can be toggled back
        val displayedCategories = remember(rawEditList, hiddenIds, isEditMode) {
            // The remember keys are the values read just above, so the list is rebuilt only when
            // the edit list, the hidden set or the mode changes. For example, with [a,b,c] and
            // hidden {b}, normal mode shows [a,c] while edit mode shows all three.
            if (isEditModeState.value) editCategoryListState.value
            else editCategoryListState.value.filter { it.categoryId !in hiddenCategoryIdsState.value }
        }
        SeriesCategoriesPanel(
            categories = displayedCategories,
            seriesItems = readSeries(seriesItems),
            selectedCategoryId = selectedCategoryIdState.value,
            scalingFactor = scalingFactor,
            categoryFocusRequester = categoryFocusRequester,
            onCategorySelected = { catId ->
                if (!isEditModeState.value) {
                    // Selection is ignored in edit mode. A null id is never treated as locked and
                    // goes straight to fetchSeries, as does a locked id already unlocked this
                    // session.
                    if (catId != null && lockedCategoryIdsState.value.contains(catId) && catId !in sessionUnlockedCategoryIdsState.value) {
                        // With a null or empty PIN, unlocking is impossible, so only the toast
                        // flag is raised. Otherwise the id is parked for a PIN prompt and nothing
                        // is fetched yet.
                        if (parentalPinState.value.isNullOrEmpty()) showLockErrorToastState.value = true
                        else normalUnlockPendingCategoryIdState.value = catId
                    } else {
                        viewModel.fetchSeries(catId)
                    }
                }
            },
            isEditMode = isEditModeState.value,
            editSubMode = editSubModeState.value,
            editCategoryList = editCategoryListState.value,
            hiddenCategoryIds = hiddenCategoryIdsState.value,
            lockedCategoryIds = lockedCategoryIdsState.value,
            sessionUnlockedGlobal = sessionUnlockedCategoryIdsState.value,
            movingCategoryIndex = movingCategoryIndexState.intValue,
            onEditToggleHide = { catId -> hiddenCategoryIdsState.value = if (catId in hiddenCategoryIdsState.value) hiddenCategoryIdsState.value - catId else hiddenCategoryIdsState.value + catId },
            onEditToggleLock = { catId ->
                if (catId !in lockedCategoryIdsState.value) lockedCategoryIdsState.value = lockedCategoryIdsState.value + catId
                else unlockPendingCategoryIdState.value = catId
            },
            onEditMoveUp = { index ->
                if (index > 0) {
                    // Swaps the item with the one above it; index 0 is ignored. For example, index
                    // 2 in [a,b,c] gives [a,c,b]. The swap works on a copy that is assigned back,
                    // so the state receives a new list.
                    val list = editCategoryListState.value.toMutableList()
                    val temp = list[index]; list[index] = list[index - 1]; list[index - 1] = temp
                    editCategoryListState.value = list
                }
            },
            onEditMoveDown = { index ->
                if (index < editCategoryListState.value.size - 1) {
                    // Mirrors move-up, and the last index is ignored. For example, index 0 in
                    // [a,b,c] gives [b,a,c].
                    val list = editCategoryListState.value.toMutableList()
                    val temp = list[index]; list[index] = list[index + 1]; list[index + 1] = temp
                    editCategoryListState.value = list
                }
            },
            onEditStartMove = { index -> movingCategoryIndexState.intValue = if (movingCategoryIndexState.intValue == index) -1 else index },
            onEditCommitMove = { targetIndex ->
                val movIdx = movingCategoryIndexState.intValue
                if (movIdx >= 0 && movIdx != targetIndex) {
                    // Runs only when an item is picked (the index is -1 when none is, and a second
                    // start-move on the same index resets it to -1) and the target differs.
                    // Removing first shifts later items left, so targetIndex refers to the
                    // shortened list: moving index 0 to 2 in [a,b,c,d] gives [b,c,a,d]. The pick
                    // is cleared afterwards in every case.
                    val list = editCategoryListState.value.toMutableList()
                    val item = list.removeAt(movIdx); list.add(targetIndex, item)
                    editCategoryListState.value = list
                }
                movingCategoryIndexState.intValue = -1
            },
            listState = categoriesListState,
            modifier = Modifier.fillMaxSize()
        )
    }

    private fun readSeries(state: State<List<Series>>): List<Series> = state.value
}
