/*
 * Looks up a movie's stream URL and sets the screen state for playback. With a URL it skips the
 * details panel and either plays from the start or offers a continue dialog for a saved position.
 * Without a URL it falls back to showing details.
 */
package com.os.player.ui.screens.movies

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.os.player.data.models.Movie
import com.os.player.ui.viewmodel.HomeViewModel

suspend fun startVodPlayback(
    movie: Movie,
    viewModel: HomeViewModel,
    clickedMovieState: MutableState<Movie?>,
    skipDetailsPanelState: MutableState<Boolean>,
    vodStartPositionState: MutableLongState,
    pendingPlaybackUrlState: MutableState<String?>,
    showContinueDialogState: MutableState<Boolean>,
    vodPlaybackUrlState: MutableState<String?>
) {
    val url = viewModel.getVodStreamUrl(
        movie.streamId.toString(),
        movie.containerExtension ?: "mp4"
    )

    if (!url.isNullOrBlank()) {
        clickedMovieState.value = movie
        skipDetailsPanelState.value = true
        val lastPos = movie.lastPosition ?: 0L
        // Offer to continue only when more than 5 seconds were already watched
        if (lastPos > 5000) {
            vodStartPositionState.longValue = lastPos
            pendingPlaybackUrlState.value = url
            showContinueDialogState.value = true
        } else {
            vodStartPositionState.longValue = 0L
            vodPlaybackUrlState.value = url
            showContinueDialogState.value = false
        }
    } else {
        clickedMovieState.value = movie
        skipDetailsPanelState.value = false
    }
}
