package com.os.player.ui.screens.movies

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester

import com.os.player.data.models.Movie

// Scrolls back to the focused movie and returns focus to it once the details are closed
internal suspend fun restoreFocusToMovie(
    gridState: LazyGridState,
    focusReturnRequester: FocusRequester,
    clickedMovie: MutableState<Movie?>,
    focusedMovie: MutableState<Movie?>,
    movies: State<List<Movie>>
) {
        if (focusedMovie.value != null && clickedMovie.value == null) {
            // Found by id, as the stored row may have changed meanwhile; -1 (gone from the list) skips the scroll.
            val movieIndex = movies.value.indexOfFirst { it.streamId == focusedMovie.value?.streamId }
            if (movieIndex >= 0) {
                gridState.scrollToItem(movieIndex, 0)
                // Gives the grid time to compose the scrolled-to item before focus is requested.
                kotlinx.coroutines.delay(300)
                try {
                    focusReturnRequester.requestFocus()
                } catch (e: Exception) {
                    // ignore
                }
            }
        }
}
