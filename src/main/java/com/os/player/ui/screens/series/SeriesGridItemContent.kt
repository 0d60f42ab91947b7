/*
 * Renders one series poster cell of the lazy grid from the item at the given index and wires it
 * into the screen's shared state. A card counts as selected when its id matches the focused
 * series. Only the focused card carries the focus-return requester and the key handler, and every
 * card's focus properties depend on edit mode and the clicked series. Focus changes write back to
 * focusedSeries, and a left press on the first column opens the categories. A click hands the
 * series, with all the playback, season and dialog state, to SeriesClickAction.
 */
package com.os.player.ui.screens.series

import android.content.Context

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onPreviewKeyEvent

import com.os.player.data.models.Series
import com.os.player.ui.viewmodel.HomeViewModel

import kotlinx.coroutines.CoroutineScope

@Composable
internal fun LazyGridItemScope.SeriesGridItemContent(
    index: Int,
    items: List<Any?>,
    viewModel: HomeViewModel,
    focusReturnRequester: FocusRequester,
    isCategoriesVisible: MutableState<Boolean>,
    focusedSeries: MutableState<Series?>,
    isEditMode: MutableState<Boolean>,
    searchFocusRequester: FocusRequester,
    clickedSeries: MutableState<Series?>,
    coroutineScope: CoroutineScope,
    selectedCategoryId: State<String?>,
    context: Context,
    skipDetailsPanel: MutableState<Boolean>,
    currentEpisodeId: MutableState<String?>,
    currentEpisodeTitle: MutableState<String?>,
    currentEpisodeSeasonNumber: MutableIntState,
    selectedSeason: MutableState<Int?>,
    episodeStartPosition: MutableLongState,
    pendingPlaybackUrl: MutableState<String?>,
    showSeriesContinueDialog: MutableState<Boolean>,
    episodePlaybackUrl: MutableState<String?>,
    detailMode: MutableState<SeriesDetailMode>,
    columnCount: Int
) {
    // The cast throws if the item is not a Series, so callers must route only Series rows to this
    // cell.
    val series = items[index] as Series

    // By id, so the card stays the focused one when its stored row changes (favourite).
    val isFocused = focusedSeries.value?.seriesId == series.seriesId

    // Both values are read here so this cell recomposes when categories visibility or edit mode
    // changes.
    val categoriesShown = isCategoriesVisible.value
    val inEditMode = isEditMode.value

    // Only the focused card takes the return requester and key handler, so a later focus restore
    // lands on that card and no other.
    val focusReturnModifier =
        if (isFocused) {
            Modifier
                .focusRequester(focusReturnRequester)
                .onPreviewKeyEvent(
                    remember(index, columnCount) {
                        // Keyed on index and columnCount, so the handler is rebuilt when the card
                        // moves or the column count changes.
                        DirectionUpFocusHandler(index, columnCount, searchFocusRequester)
                    }
                )
        } else {
            Modifier
        }

    // The lambda is created once per cell and holds the state objects, not their values, so each
    // focus-properties pass reads the current edit mode and clicked series.
    val editModeLocked =
        remember {
            { props: androidx.compose.ui.focus.FocusProperties ->
                FocusPropertiesUpdater(isEditMode, clickedSeries)(props)
            }
        }
    val mergedGridCardModifier =
        focusReturnModifier.focusProperties(editModeLocked)
    // Built anew on each recomposition, so it always holds the series now at this index.
    val onFocusChanged =
        FocusedSeriesUpdater(series, focusedSeries)
    val onShowCategories =
        remember {
            CategoriesVisibilityOpener(isCategoriesVisible)
        }
    // Example for isLeftEdge with 4 columns: index 8 gives 8 % 4 == 0, so it is a left edge, while
    // index 9 gives 1 and is not.
    SeriesPosterCard(
        series = series,
        viewModel = viewModel,
        index = index,
        selected = isFocused,
        // Left on the first column opens the hidden categories; while they show, focus moves into
        // them by itself.
        isLeftEdge = !categoriesShown && index % columnCount == 0,
        focusDisabled = inEditMode,
        modifier =
            mergedGridCardModifier,
        onFocusChange =
            onFocusChanged,
        onLeftEdgeClick =
            onShowCategories,
        onClick =
            SeriesClickAction(
                series = series,
                coroutineScope = coroutineScope,
                selectedCategoryId = selectedCategoryId,
                viewModel = viewModel,
                context = context,
                clickedSeries =
                    clickedSeries,
                skipDetailsPanel =
                    skipDetailsPanel,
                currentEpisodeId =
                    currentEpisodeId,
                currentEpisodeTitle =
                    currentEpisodeTitle,
                currentEpisodeSeasonNumber =
                    currentEpisodeSeasonNumber,
                selectedSeason =
                    selectedSeason,
                episodeStartPosition =
                    episodeStartPosition,
                pendingPlaybackUrl =
                    pendingPlaybackUrl,
                showSeriesContinueDialog =
                    showSeriesContinueDialog,
                episodePlaybackUrl =
                    episodePlaybackUrl,
                detailMode = detailMode
            )
    )
}
