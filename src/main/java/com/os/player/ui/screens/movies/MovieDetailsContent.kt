/*
 * Shows the details of the movie in clickedMovie on a dark fullscreen box, fetching its VOD info
 * and passing back and play callbacks to MovieDetailsScreen. Play resolves a stream URL through
 * the view model in the given scope. It then either stores the URL in pendingPlaybackUrl and
 * raises the continue dialog, or clears vodStartPosition and sets vodPlaybackUrl to play from the
 * start. Callers must compose this only while clickedMovie is non-null.
 */
package com.os.player.ui.screens.movies

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

import com.os.player.data.models.Movie
import com.os.player.data.models.VodInfoResponse
import com.os.player.ui.viewmodel.HomeViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Movie details shown fullscreen
@Composable
internal fun MovieDetailsContent(
    viewModel: HomeViewModel,
    clickedMovie: MutableState<Movie?>,
    selectedVodInfo: State<VodInfoResponse?>,
    coroutineScope: CoroutineScope,
    pendingPlaybackUrl: MutableState<String?>,
    showContinueDialog: MutableState<Boolean>,
    vodStartPosition: MutableLongState,
    vodPlaybackUrl: MutableState<String?>
) {
    Box(modifier = Modifier.fillMaxSize().background(BgDark)) {
            // Keyed on the movie's id, so info is refetched each time a different movie is opened,
            // not when its stored row changes; the null set by onBack fetches nothing.
            LaunchedEffect(clickedMovie.value?.streamId) {
                clickedMovie.value?.let { 
                    viewModel.fetchVodInfo(it.streamId.toString())
                }
            }
            
            // The !! throws if clickedMovie is null, which is why the non-null precondition holds.
            MovieDetailsScreen(
                movie = clickedMovie.value!!,
                vodInfo = selectedVodInfo.value,
                viewModel = viewModel,
                onBack = { clickedMovie.value = null },
                onPlayMovie = { streamId ->
                    coroutineScope.launch {
                        // Falls back to mp4 when no extension is set or the selection was cleared
                        // before the coroutine ran.
                        val extension = clickedMovie.value?.containerExtension ?: "mp4"
                        val url = viewModel.getVodStreamUrl(streamId, extension)
                        // A null or blank URL neither plays nor shows the dialog.
                        if (!url.isNullOrBlank()) {
                            // Offer to continue when more than 5 seconds were already watched
                            val lastPos = clickedMovie.value?.lastPosition ?: 0L
                            // lastPosition is in milliseconds: 12000 opens the dialog, while 5000
                            // or no position plays from zero.
                            if (lastPos > 5000L) {
                                pendingPlaybackUrl.value = url
                                showContinueDialog.value = true
                            } else {
                                // Cleared before the URL is set, so a start position left from an
                                // earlier resume is not reused.
                                vodStartPosition.longValue = 0L
                                vodPlaybackUrl.value = url
                                showContinueDialog.value = false
                            }
                        }
                    }
                }
            )
    }
}
