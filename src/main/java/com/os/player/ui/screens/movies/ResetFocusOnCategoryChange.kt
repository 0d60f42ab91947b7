/*
 * Moves focus and scroll to the first movie once per category switch, waiting 200 ms before and
 * 300 ms after. Calls with an unchanged category, or with an empty list, do nothing.
 */
package com.os.player.ui.screens.movies

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.os.player.data.models.Movie

// Reset focused movie when category changes
internal suspend fun resetFocusOnCategoryChange(
    gridState: LazyGridState,
    movies: State<List<Movie>>,
    lastProcessedCategoryId: MutableState<String?>,
    selectedCategoryId: State<String?>,
    focusedMovie: MutableState<Movie?>
) {
        if (movies.value.isNotEmpty() && lastProcessedCategoryId.value != selectedCategoryId.value) {
            kotlinx.coroutines.delay(200)
            focusedMovie.value = movies.value.first()
            // Scroll back to the first movie
            gridState.scrollToItem(0, 0)
            // Recorded only after the scroll, so an empty list leaves the change pending until
            // movies arrive.
            lastProcessedCategoryId.value = selectedCategoryId.value
            kotlinx.coroutines.delay(300)
        }
}
