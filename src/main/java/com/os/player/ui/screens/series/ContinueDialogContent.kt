/*
 * Shows the continue-watching dialog for a pending episode and turns its three callbacks into
 * state changes. The first two callbacks move the pending URL into the episode playback URL, clear
 * the pending URL and hide the dialog. The second also zeroes the start position first. The third
 * hides the dialog and clears both URLs.
 */
package com.os.player.ui.screens.series

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import com.os.player.data.models.Series
import com.os.player.player.ContinueWatchingDialog

@Composable
internal fun ContinueDialogContent(
    clickedSeriesState: MutableState<Series?>,
    currentEpisodeTitleState: MutableState<String?>,
    episodeStartPositionState: MutableLongState,
    pendingPlaybackUrlState: MutableState<String?>,
    episodePlaybackUrlState: MutableState<String?>,
    showSeriesContinueDialogState: MutableState<Boolean>,
    skipDetailsPanelState: MutableState<Boolean>
) {
    Box(modifier = Modifier.fillMaxSize()) {
        // A null clicked series gives an empty name, so the label then starts with the dash.
        val movieName = clickedSeriesState.value?.name ?: ""
        val episodeLabel = "$movieName \u2014 ${currentEpisodeTitleState.value}"

        ContinueWatchingDialog(
            episodeLabel,
            episodeStartPositionState.longValue,
            {
                // The copy must come before the pending URL is cleared, or null would be copied;
                // this callback keeps the saved start position.
                episodePlaybackUrlState.value = pendingPlaybackUrlState.value
                pendingPlaybackUrlState.value = null
                showSeriesContinueDialogState.value = false
            },
            {
                // Zeroes the start position before the same hand-off as the first callback.
                episodeStartPositionState.longValue = 0L
                episodePlaybackUrlState.value = pendingPlaybackUrlState.value
                pendingPlaybackUrlState.value = null
                showSeriesContinueDialogState.value = false
            },
            {
                // Dismisses without playing, leaving both URLs null.
                showSeriesContinueDialogState.value = false
                pendingPlaybackUrlState.value = null
                episodePlaybackUrlState.value = null
                // Only when the skip flag is set, also clears the clicked series and resets the
                // flag.
                if (skipDetailsPanelState.value) {
                    clickedSeriesState.value = null
                    skipDetailsPanelState.value = false
                }
            }
        )
    }
}
