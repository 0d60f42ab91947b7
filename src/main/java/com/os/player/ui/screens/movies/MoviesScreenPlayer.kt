/*
 * Shows the full-screen VOD player for the clicked movie and sends its progress and close events
 * back into shared state. Title and poster use the view model's detail data only when the loaded
 * info id matches the clicked movie's stream id. Otherwise they fall back to the movie's own
 * fields, then to an empty string. Progress is stored per stream id, and closing clears the
 * playback URL. The class must only be invoked while vodPlaybackUrl is non-null, because it is
 * read with !! and would throw otherwise.
 */
package com.os.player.ui.screens.movies

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.os.player.data.models.Movie
import com.os.player.data.models.VodInfoResponse
import com.os.player.player.VideoPlayerScreen
import com.os.player.ui.viewmodel.HomeViewModel

internal class MoviesScreenPlayer(
    private val viewModel: HomeViewModel,
    private val clickedMovie: MutableState<Movie?>,
    private val selectedVodInfo: State<VodInfoResponse?>,
    private val vodPlaybackUrl: MutableState<String?>,
    private val vodStartPosition: MutableLongState,
    private val skipDetailsPanel: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            val currentId = viewModel.currentVodInfoId.collectAsState().value
            val movie = clickedMovie.value
            // Ids are compared as strings, so currentId "42" matches streamId 42. With no movie
            // the right side is null, so this only matches if currentId is also null.
            val isMatchingId = currentId == movie?.streamId?.toString()
            val tmdbMovie = viewModel.currentTmdbMovie.collectAsState()
            VideoPlayerScreen(
                            url = vodPlaybackUrl.value!!,
                            title = if (isMatchingId) {
                                // Title order: a non-blank TMDB title, then the VOD info name,
                                // then the movie name, then "". A blank TMDB title such as ""
                                // becomes null through takeIf and falls through to the info name.
                                tmdbMovie.value?.title?.takeIf {
                                    it.isNotBlank()
                                }
                            } else {
                                null
                            } ?: if (isMatchingId) {
                                selectedVodInfo.value?.info?.name
                            } else {
                                null
                            } ?: clickedMovie.value?.name ?: "",
                            posterUrl = if (isMatchingId) {
                                // Poster order: the VOD info image when the ids match, otherwise
                                // the movie's stream icon, otherwise "".
                                selectedVodInfo.value?.info?.movieImage
                            } else {
                                null
                            } ?: clickedMovie.value?.streamIcon ?: "",
                            isLive = false,
                            startPosition = vodStartPosition.longValue,
                            onProgressUpdate = {
                                progress ->
                                clickedMovie.value?.let {
                                    // Progress updates are dropped while no movie is selected.
                                    viewModel.updateMovieProgress(it.streamId, progress)
                                }
                            },
                            onClose = remember {
                                {
                                    // Clearing the URL ends playback. In skip-details mode the
                                    // selection and the flag are reset as well.
                                    vodPlaybackUrl.value = null
                                    if (skipDetailsPanel.value) {
                                        clickedMovie.value = null
                                        skipDetailsPanel.value = false
                                    }
                                }
                            }
                    )
        }

    }

}
