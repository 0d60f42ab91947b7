/*
 * Renders one movie cell of a lazy grid. It reads the item at the global index and derives the
 * column count from the category panel's visibility. It then hands a MovieVerticalGridCard the
 * screen-level state holders the class was built with. Cards write into these shared holders
 * through their focus and click callbacks, so every cell reads and updates the same focusedMovie,
 * clickedMovie, playback URL and dialog flags. Only a card whose stream id matches focusedMovie
 * gets the return focus requester and key handler.
 */
package com.os.player.ui.screens.movies

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onPreviewKeyEvent
import com.os.player.data.models.Movie
import com.os.player.ui.viewmodel.HomeViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * The state holders are owned by the screen and passed in, so writes from any card are seen by all
 * cells and by the screen that observes them.
 */
internal class MovieGridItemContent(
    private val items: List<Any?>,
    private val viewModel: HomeViewModel,
    private val focusReturnRequester: FocusRequester,
    private val isCategoriesVisible: MutableState<Boolean>,
    private val focusedMovie: MutableState<Movie?>,
    private val isEditMode: MutableState<Boolean>,
    private val searchFocusRequester: FocusRequester,
    private val coroutineScope: CoroutineScope,
    private val selectedCategoryId: State<String?>,
    private val clickedMovie: MutableState<Movie?>,
    private val skipDetailsPanel: MutableState<Boolean>,
    private val vodStartPosition: MutableLongState,
    private val pendingPlaybackUrl: MutableState<String?>,
    private val showContinueDialog: MutableState<Boolean>,
    private val vodPlaybackUrl: MutableState<String?>,
) {
    @Composable
    fun Content(
        scope: LazyGridItemScope,
        globalIndex: Int,
    ) {
        // This cast throws if the slot at globalIndex is not a Movie, so Content must only be
        // called for movie indices.
        val movie = items[globalIndex] as Movie
        // With categories shown the grid uses 5 columns, otherwise 7. The column count also keys
        // the remembered key handler, so toggling the panel rebuilds the handler with the new
        // width.
        val columns = if (isCategoriesVisible.value) 5 else 7
        // By id, so the card stays the focused one when its stored row changes (favourite, position).
        val isFocused = focusedMovie.value?.streamId == movie.streamId
        // These values are read during composition, so the card recomposes when the panel or edit
        // mode is toggled.
        val categoriesVisible = isCategoriesVisible.value
        val isEdit = isEditMode.value
        
        // The focused card takes the focus return requester and the Up-to-search handler
        val itemFocusModifier =
            if (isFocused) {
                Modifier
                    .focusRequester(focusReturnRequester)
                    .onPreviewKeyEvent(
                        remember(globalIndex, columns) {
                            MoviesUpKeyHandler(globalIndex, columns, searchFocusRequester)
                        },
                    )
            } else {
                Modifier
            }

        MovieVerticalGridCard(
            movie = movie,
            viewModel = viewModel,
            index = globalIndex,
            isSelected = isFocused,
            showFavoriteIcon = categoriesVisible,
            isEditMode = isEdit,
            modifier = itemFocusModifier.focusProperties(remember { MoviesFocusWhileEditing(isEditMode) }),
            onFocus = remember(movie) { MoviesFocusedMovieUpdater(movie, focusedMovie) },
            onShowCategories = remember { MoviesShowCategoriesAction(isCategoriesVisible) },
            onClick =
                MoviesPlayClickAction(
                    coroutineScope = coroutineScope,
                    movie = movie,
                    selectedCategoryIdState = selectedCategoryId,
                    viewModel = viewModel,
                    clickedMovieState = clickedMovie,
                    skipDetailsPanelState = skipDetailsPanel,
                    vodStartPositionState = vodStartPosition,
                    pendingPlaybackUrlState = pendingPlaybackUrl,
                    showContinueDialogState = showContinueDialog,
                    vodPlaybackUrlState = vodPlaybackUrl,
                ),
        )
    }
}
