/*
 * When the selected category differs from the last one handled, waits, marks the first series as
 * focused, scrolls the grid to the top and records that category; an empty list returns before
 * anything is recorded.
 */
package com.os.player.ui.screens.series

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.os.player.data.models.Series

internal suspend fun CategoryScrollEffect(
    displaySeriesList: List<Series>,
    gridState: LazyGridState,
    lastProcessedCategoryIdState: MutableState<String>,
    selectedCategoryIdState: State<String>,
    focusedSeriesState: MutableState<Series?>
) {
    if (displaySeriesList.isEmpty()) return

    // Only react when the selected category has actually changed.
    if (lastProcessedCategoryIdState.value != selectedCategoryIdState.value) {
        kotlinx.coroutines.delay(200)
        focusedSeriesState.value = displaySeriesList.first()
        gridState.scrollToItem(0, 0)
        // Recorded only after the scroll, so if the coroutine is cancelled during the first delay
        // or the scroll, the change stays unhandled and the next run retries it.
        lastProcessedCategoryIdState.value = selectedCategoryIdState.value
        kotlinx.coroutines.delay(300)
    }
}
