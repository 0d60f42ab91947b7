/*
 * Handles a play click on a movie. In the "recent" category it starts playback at once; otherwise
 * it marks the movie as clicked so its details panel is shown. Results reach the screen only
 * through the shared state holders passed in.
 */
package com.os.player.ui.screens.movies

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.os.player.data.models.Movie
import com.os.player.ui.viewmodel.HomeViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class MoviesPlayClickAction(
    private val coroutineScope: CoroutineScope,
    private val movie: Movie,
    private val selectedCategoryIdState: State<String?>,
    private val viewModel: HomeViewModel,
    private val clickedMovieState: MutableState<Movie?>,
    private val skipDetailsPanelState: MutableState<Boolean>,
    private val vodStartPositionState: MutableLongState,
    private val pendingPlaybackUrlState: MutableState<String?>,
    private val showContinueDialogState: MutableState<Boolean>,
    private val vodPlaybackUrlState: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // Movies in the "recent" category start playing directly
        if (selectedCategoryIdState.value == "recent") {
            // startVodPlayback is a suspend function, so it is launched in the given scope and
            // invoke returns without waiting for it.
            coroutineScope.launch {
                startVodPlayback(
                    movie,
                    viewModel,
                    clickedMovieState,
                    skipDetailsPanelState,
                    vodStartPositionState,
                    pendingPlaybackUrlState,
                    showContinueDialogState,
                    vodPlaybackUrlState
                )
            }
        } else {
            clickedMovieState.value = movie
            // Clearing the skip flag matters because an earlier direct playback may have left it
            // true.
            skipDetailsPanelState.value = false
        }
    }
}
