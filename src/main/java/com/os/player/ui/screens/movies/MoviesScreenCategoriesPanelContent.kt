/*
 * Renders the VOD categories panel from state holders passed in by the screen, and turns each
 * panel callback into writes to those holders or to the view model. The shown list comes from the
 * editable category list, filtered by the hidden set outside edit mode. Selecting a category
 * either loads its streams through fetchVodStreams or, for a category that is locked and not
 * unlocked this session, raises a lock error flag or sets a pending unlock id. In edit mode the
 * callbacks toggle hidden and locked ids, swap neighbours, and run a two-step move in which
 * movingCategoryIndex -1 means no move is armed. Each write stores a new list or set in place of
 * the old value.
 */
package com.os.player.ui.screens.movies

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester

import com.os.player.data.models.Category
import com.os.player.ui.viewmodel.HomeViewModel

/**
 * Content of the VOD categories panel, shown inside an AnimatedVisibility of the movies screen.
 */
internal class MoviesScreenCategoriesPanelContent(
    private val viewModel: HomeViewModel,
    private val scalingFactor: Float,
    private val categoryFocusRequester: FocusRequester,
    private val categoriesListState: LazyListState,
    private val editCategoryListState: MutableState<List<Category>>,
    private val hiddenCategoryIdsState: MutableState<Set<String>>,
    private val isEditModeState: MutableState<Boolean>,
    private val selectedCategoryIdState: State<String?>,
    private val editSubModeState: MutableState<VodEditSubMode>,
    private val lockedCategoryIdsState: MutableState<Set<String>>,
    private val sessionUnlockedCategoryIdsState: State<Set<String>>,
    private val parentalPinState: State<String?>,
    private val showLockErrorToastState: MutableState<Boolean>,
    private val normalUnlockPendingCategoryIdState: MutableState<String?>,
    private val movingCategoryIndexState: MutableIntState,
    private val unlockPendingCategoryIdState: MutableState<String?>
) {

    /**
     * Takes the AnimatedVisibilityScope so it can serve as AnimatedVisibility content, but the
     * body never reads the scope.
     */
    @Composable
    operator fun invoke(p1: AnimatedVisibilityScope) {
                        // The full stream list is collected as state, so the panel recomposes when
                        // the view model emits, and it is passed unfiltered to the panel.
                        val allStreams by viewModel.allVodStreams.collectAsState()

                        // Edit mode shows every category; otherwise hidden ones are left out
                        val visibleCategories = remember(
                            editCategoryListState.value,
                            hiddenCategoryIdsState.value,
                            isEditModeState.value
                        ) {
                            // The three remember keys are the same states read here, so the list
                            // is recomputed only when one of them changes.
                            if (isEditModeState.value) {
                                editCategoryListState.value
                            } else {
                                // Example: with the list [a, b, c] and hidden ids {b}, outside
                                // edit mode this gives [a, c].
                                editCategoryListState.value.filter { cat ->
                                    !hiddenCategoryIdsState.value.contains(cat.categoryId)
                                }
                            }
                        }
                        // The panel also receives the unfiltered editCategoryList alongside these
                        // id sets, so hidden and locked entries can still be shown while editing.
                        val hiddenCatIds = hiddenCategoryIdsState.value
                        val lockedCatIds = lockedCategoryIdsState.value
                        val sessionUnlockedIds = sessionUnlockedCategoryIdsState.value
                        VODCategoriesPanel(
                            categories = visibleCategories,
                            movies = allStreams,
                            selectedCategoryId = selectedCategoryIdState.value,
                            scalingFactor = scalingFactor,
                            categoryFocusRequester = categoryFocusRequester,
                            onCategorySelected = { catId ->
                                // In edit mode a tap neither browses content nor changes the sub mode
                                if (isEditModeState.value) {
                                } else if (catId != null && catId in lockedCategoryIdsState.value && catId !in sessionUnlockedCategoryIdsState.value) {
                                    // A PIN that is null or empty leaves no way to unlock, so only
                                    // the error toast flag is raised and no streams are fetched.
                                    if (parentalPinState.value.isNullOrEmpty()) {
                                        showLockErrorToastState.value = true
                                    } else {
                                        // Records the category awaiting PIN entry; no streams are
                                        // fetched at this point.
                                        normalUnlockPendingCategoryIdState.value = catId
                                    }
                                } else {
                                    // Reached for unlocked categories, session-unlocked ones, and
                                    // a null id, which is passed to fetchVodStreams as is.
                                    viewModel.fetchVodStreams(catId)
                                }
                            },
                            isEditMode = isEditModeState.value,
                            editSubMode = editSubModeState.value,
                            editCategoryList = editCategoryListState.value,
                            hiddenCategoryIds = hiddenCatIds,
                            lockedCategoryIds = lockedCatIds,
                            sessionUnlockedCategoryIds = sessionUnlockedIds,
                            movingCategoryIndex = movingCategoryIndexState.intValue,
                            onToggleVisibility = { catId ->
                                hiddenCategoryIdsState.value = if (catId in hiddenCategoryIdsState.value)
                                    hiddenCategoryIdsState.value - catId
                                else
                                    hiddenCategoryIdsState.value + catId
                            },
                            onToggleLock = { catId ->
                                // Locking applies at once; unlocking is left pending
                                if (catId !in lockedCategoryIdsState.value) {
                                    // Adding to the set builds a new set, so the state holds a new
                                    // value rather than a mutated one.
                                    lockedCategoryIdsState.value = lockedCategoryIdsState.value + catId
                                } else {
                                    // The locked set is not changed here; only the pending id is
                                    // set.
                                    unlockPendingCategoryIdState.value = catId
                                }
                            },
                            onMoveCategoryUp = { index ->
                                if (index > 0) {
                                    // Swaps with the item above on a copy, and the guard ignores
                                    // index 0. For example, [a, b, c] with index 2 becomes [a, c,
                                    // b].
                                    val mutableList = editCategoryListState.value.toMutableList()
                                    val temp = mutableList[index]
                                    mutableList[index] = mutableList[index - 1]
                                    mutableList[index - 1] = temp
                                    editCategoryListState.value = mutableList
                                }
                            },
                            onMoveCategoryDown = { index ->
                                if (index < editCategoryListState.value.size - 1) {
                                    // The guard keeps the last item in place. For [a, b, c], index
                                    // 0 gives [b, a, c]. For an empty list, size - 1 is -1, so no
                                    // index passes.
                                    val mutableList = editCategoryListState.value.toMutableList()
                                    val temp = mutableList[index]
                                    mutableList[index] = mutableList[index + 1]
                                    mutableList[index + 1] = temp
                                    editCategoryListState.value = mutableList
                                }
                            },
                            onStartMoveCategory = { index ->
                                movingCategoryIndexState.intValue =
                                    if (movingCategoryIndexState.intValue == index) -1 else index
                            },
                            onConfirmMoveTo = { targetIndex ->
                                val fromIndex = movingCategoryIndexState.intValue
                                if (fromIndex >= 0 && fromIndex != targetIndex) {
                                    // Runs only while a move is armed (fromIndex is not -1) and
                                    // the target differs. Arming the same index twice through
                                    // onStartMoveCategory disarms it instead. Afterwards the armed
                                    // index is reset to -1 in every case, including a confirm on
                                    // the same index.
                                    val newList = editCategoryListState.value.toMutableList()
                                    // Removing first shifts later items up, and then inserting at
                                    // targetIndex places the category in the shortened list. For
                                    // [a, b, c, d], moving 0 to 2 gives [b, c, a, d], and moving 3
                                    // to 1 gives [a, d, b, c].
                                    val category = newList.removeAt(fromIndex)
                                    newList.add(targetIndex, category)
                                    editCategoryListState.value = newList
                                }
                                movingCategoryIndexState.intValue = -1
                            },
                            listState = categoriesListState,
                            modifier = Modifier.fillMaxSize()
                        )
    }
}
