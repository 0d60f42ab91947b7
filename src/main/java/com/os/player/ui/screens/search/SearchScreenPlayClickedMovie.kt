/*
 * Suspend callback that resolves the stream URL for the clicked movie and fills the shared
 * playback states. A saved position above 5000 parks the URL in pendingPlaybackUrl and raises the
 * continue dialog. Otherwise the URL goes straight into playbackUrl and playback starts at zero.
 */
package com.os.player.ui.screens.search

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.os.player.data.models.Movie
import com.os.player.ui.viewmodel.HomeViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Play the clicked movie, or ask to continue when a saved position exists
 */
internal class SearchScreenPlayClickedMovie(
    private val homeViewModel: HomeViewModel,
    private val streamId: String,
    private val clickedMovie: MutableState<Movie?>,
    private val playbackTitle: MutableState<String>,
    private val playbackPoster: MutableState<String>,
    private val playbackIsSeries: MutableState<Boolean>,
    private val playbackIsLiveTv: MutableState<Boolean>,
    private val playbackStartPosition: MutableLongState,
    private val pendingPlaybackUrl: MutableState<String?>,
    private val showSearchContinueDialog: MutableState<Boolean>,
    private val playbackUrl: MutableState<String?>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // A null movie or a missing extension falls back to the "mp4" container.
        val ext = clickedMovie.value?.containerExtension ?: "mp4"
        val url = homeViewModel.getVodStreamUrl(streamId, ext)
        // A null or blank URL leaves every state untouched.
        if (!url.isNullOrBlank()) {
            playbackTitle.value = clickedMovie.value?.name ?: ""
            playbackPoster.value = clickedMovie.value?.streamIcon ?: ""
            playbackIsSeries.value = false
            playbackIsLiveTv.value = false
            val lastPos = clickedMovie.value?.lastPosition ?: 0L
            // For example, a lastPosition of 4000 takes the else branch and starts at 0, while
            // 6000 is stored as the start position and playback waits for the dialog's answer.
            if (lastPos > 5000L) {
                playbackStartPosition.longValue = lastPos
                pendingPlaybackUrl.value = url
                showSearchContinueDialog.value = true
            } else {
                // The saved position is reset here so a value left from an earlier title is not
                // reused.
                playbackStartPosition.longValue = 0L
                playbackUrl.value = url
                showSearchContinueDialog.value = false
            }
        }
    }
}
