/*
 * Only when no series is clicked, scrolls the grid to the focused series and, after 300 ms,
 * requests focus, swallowing any exception from that request.
 */
package com.os.player.ui.screens.series

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

import com.os.player.data.models.Series

internal suspend fun ReturnFocusEffect(
    displaySeriesList: List<Series>,
    gridState: LazyGridState,
    focusReturnRequester: FocusRequester,
    clickedSeriesState: MutableState<Series?>,
    focusedSeriesState: MutableState<Series?>
) {
    if (clickedSeriesState.value != null) return
    val series = focusedSeriesState.value ?: return
    val index = displaySeriesList.indexOf(series)
    // indexOf compares with equals; a focused series missing from the list gives -1 and nothing is
    // scrolled or focused.
    if (index < 0) return
    gridState.scrollToItem(index, 0)
    kotlinx.coroutines.delay(300)
    try { focusReturnRequester.requestFocus() } catch (_: Exception) {}
}
