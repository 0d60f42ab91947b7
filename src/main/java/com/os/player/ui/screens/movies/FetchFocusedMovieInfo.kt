package com.os.player.ui.screens.movies

import androidx.compose.runtime.MutableState
import com.os.player.data.models.Movie
import com.os.player.ui.viewmodel.HomeViewModel
import kotlinx.coroutines.delay

/**
 * Loads VOD info for the focused movie after a short delay.
 */
internal suspend fun fetchFocusedMovieInfo(viewModel: HomeViewModel, focusedMovieState: MutableState<Movie?>) {
    // Returns at once, without waiting, when no movie is focused.
    val focusedMovie = focusedMovieState.value ?: return
    // Cancelling the coroutine during this 150 ms wait skips fetchVodInfo.
    delay(150L)
    viewModel.fetchVodInfo(focusedMovie.streamId.toString())
}
