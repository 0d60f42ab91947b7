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
    private val editCategoryListDelegate: MutableState<List<Category>>,
    private val hiddenCategoryIdsDelegate: MutableState<Set<String>>,
    private val isEditModeDelegate: MutableState<Boolean>,
    private val selectedCategoryIdDelegate: State<String?>,
    private val editSubModeDelegate: MutableState<VodEditSubMode>,
    private val lockedCategoryIdsDelegate: MutableState<Set<String>>,
    private val sessionUnlockedCategoryIdsDelegate: State<Set<String>>,
    private val parentalPinDelegate: State<String?>,
    private val showLockErrorToastDelegate: MutableState<Boolean>,
    private val normalUnlockPendingCategoryIdDelegate: MutableState<String?>,
    private val movingCategoryIndexDelegate: MutableIntState,
    private val unlockPendingCategoryIdDelegate: MutableState<String?>
) {

    /**
     * Called as the content of the panel's AnimatedVisibility. Each delegate's value is read here
     * or inside callbacks, so the panel recomposes when any delegate it reads changes.
     */
    @Composable
    operator fun invoke(p1: AnimatedVisibilityScope) {
                        // The full VOD stream list is passed to the panel on every recomposition,
                        // not just the selected category's streams.
                        val allStreams by viewModel.allVodStreams.collectAsState()

                        // Edit mode shows every category; otherwise hidden ones are left out
                        val visibleCategories = remember(
                            editCategoryListDelegate.value,
                            hiddenCategoryIdsDelegate.value,
                            isEditModeDelegate.value
                        ) {
                            if (isEditModeDelegate.value) {
                                editCategoryListDelegate.value
                            } else {
                                // Filtering keeps the edit list order. For example, A, B, C with B
                                // hidden gives A, C.
                                editCategoryListDelegate.value.filter { cat ->
                                    !hiddenCategoryIdsDelegate.value.contains(cat.categoryId)
                                }
                            }
                        }
                        val hiddenCatIds = hiddenCategoryIdsDelegate.value
                        val lockedCatIds = lockedCategoryIdsDelegate.value
                        val sessionUnlockedIds = sessionUnlockedCategoryIdsDelegate.value
                        VODCategoriesPanel(
                            categories = visibleCategories,
                            movies = allStreams,
                            selectedCategoryId = selectedCategoryIdDelegate.value,
                            scalingFactor = scalingFactor,
                            categoryFocusRequester = categoryFocusRequester,
                            onCategorySelected = { catId ->
                                // In edit mode a tap neither browses content nor changes the sub mode
                                if (isEditModeDelegate.value) {
                                    editSubModeDelegate.value
                                    val mode = VodEditSubMode.MOVE_CATEGORY
                                } else if (catId != null && catId in lockedCategoryIdsDelegate.value && catId !in sessionUnlockedCategoryIdsDelegate.value) {
                                    // Reached only for a non-null id that is locked and not
                                    // unlocked this session. A null or empty PIN raises only the
                                    // toast flag. Otherwise the id is stored for an unlock prompt.
                                    if (parentalPinDelegate.value.isNullOrEmpty()) {
                                        showLockErrorToastDelegate.value = true
                                    } else {
                                        normalUnlockPendingCategoryIdDelegate.value = catId
                                    }
                                } else {
                                    // Plain, session-unlocked and null ids all land here, so the
                                    // fetch may receive null.
                                    viewModel.fetchVodStreams(catId)
                                }
                            },
                            isEditMode = isEditModeDelegate.value,
                            editSubMode = editSubModeDelegate.value,
                            editCategoryList = editCategoryListDelegate.value,
                            hiddenCategoryIds = hiddenCatIds,
                            lockedCategoryIds = lockedCatIds,
                            sessionUnlockedCategoryIds = sessionUnlockedIds,
                            movingCategoryIndex = movingCategoryIndexDelegate.intValue,
                            onToggleVisibility = { catId ->
                                hiddenCategoryIdsDelegate.value = if (catId in hiddenCategoryIdsDelegate.value)
                                    hiddenCategoryIdsDelegate.value - catId
                                else
                                    hiddenCategoryIdsDelegate.value + catId
                            },
                            onToggleLock = { catId ->
                                // Locking applies at once; unlocking is left pending
                                if (catId !in lockedCategoryIdsDelegate.value) {
                                    // A new set is assigned instead of mutating the old one, so
                                    // the state sees a changed value and recomposes.
                                    lockedCategoryIdsDelegate.value = lockedCategoryIdsDelegate.value + catId
                                } else {
                                    unlockPendingCategoryIdDelegate.value = catId
                                }
                            },
                            onMoveCategoryUp = { index ->
                                if (index > 0) {
                                    // The swap happens on a copy, then a new list is assigned.
                                    // Index 0 does nothing. For example, A, B, C with index 2
                                    // gives A, C, B.
                                    val mutableList = editCategoryListDelegate.value.toMutableList()
                                    val temp = mutableList[index]
                                    mutableList[index] = mutableList[index - 1]
                                    mutableList[index - 1] = temp
                                    editCategoryListDelegate.value = mutableList
                                }
                            },
                            onMoveCategoryDown = { index ->
                                if (index < editCategoryListDelegate.value.size - 1) {
                                    // The last index does nothing. For example, A, B, C with index
                                    // 0 gives B, A, C.
                                    val mutableList = editCategoryListDelegate.value.toMutableList()
                                    val temp = mutableList[index]
                                    mutableList[index] = mutableList[index + 1]
                                    mutableList[index + 1] = temp
                                    editCategoryListDelegate.value = mutableList
                                }
                            },
                            onStartMoveCategory = { index ->
                                movingCategoryIndexDelegate.intValue =
                                    if (movingCategoryIndexDelegate.intValue == index) -1 else index
                            },
                            onConfirmMoveTo = { targetIndex ->
                                val fromIndex = movingCategoryIndexDelegate.intValue
                                if (fromIndex >= 0 && fromIndex != targetIndex) {
                                    // -1 means no move is pending. The item is removed first, so
                                    // targetIndex counts positions in the shortened list. For
                                    // example, A, B, C, D moving 0 to 2 gives B, C, A, D. The
                                    // moving index is reset to -1 in every case.
                                    val newList = editCategoryListDelegate.value.toMutableList()
                                    val category = newList.removeAt(fromIndex)
                                    newList.add(targetIndex, category)
                                    editCategoryListDelegate.value = newList
                                }
                                movingCategoryIndexDelegate.intValue = -1
                            },
                            listState = categoriesListState,
                            modifier = Modifier.fillMaxSize()
                        )
    }
}
