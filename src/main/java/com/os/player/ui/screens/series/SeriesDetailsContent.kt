/*
 * Shows the details panel for the clicked series, and over it the episode player once a playback
 * URL is set and the continue dialog is closed. All screen state comes in as Compose state
 * holders, which the panel's callbacks write for mode changes, season changes, dismissal and play
 * requests. A play request records the episode's id, title and season. It then launches
 * playEpisodeFromProgress in the given coroutine scope, which either holds the URL behind the
 * continue dialog or sets episodePlaybackUrl so the player starts at once.
 */
package com.os.player.ui.screens.series

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.os.player.data.models.Series
import com.os.player.ui.viewmodel.HomeViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Keeps no state of its own; every holder is shared with the caller, so writes made here are seen
 * by any other code reading the same holders.
 */
class SeriesDetailsContent(
    private val viewModel: HomeViewModel,
    private val episodePlayerContent: @Composable () -> Unit,
    private val clickedSeries: androidx.compose.runtime.MutableState<Series?>,
    private val detailMode: androidx.compose.runtime.MutableState<SeriesDetailMode>,
    private val selectedSeason: androidx.compose.runtime.MutableState<Int?>,
    private val episodePlaybackUrl: androidx.compose.runtime.MutableState<String?>,
    private val coroutineScope: CoroutineScope,
    private val currentEpisodeId: androidx.compose.runtime.MutableState<String?>,
    private val currentEpisodeTitle: androidx.compose.runtime.MutableState<String?>,
    private val episodeStartPosition: androidx.compose.runtime.MutableLongState,
    private val pendingPlaybackUrl: androidx.compose.runtime.MutableState<String?>,
    private val showSeriesContinueDialog: androidx.compose.runtime.MutableState<Boolean>,
    private val currentEpisodeSeasonNumber: androidx.compose.runtime.MutableIntState
) {
    /**
     * Call this only while clickedSeries is non-null. The !! below throws otherwise, including
     * after onDismiss clears it.
     */
    @Composable operator fun invoke() {
        // Series details panel on a dark full-screen background
        Box(modifier = Modifier.fillMaxSize().background(BgDark), contentAlignment = Alignment.TopStart) {
            // isTransitioning is true whenever an episode URL is set, even while the continue
            // dialog keeps the player hidden.
            SeriesDetailsPanel(
                series = clickedSeries.value!!,
                detailMode = detailMode.value,
                onModeChange = { detailMode.value = it },
                selectedSeason = selectedSeason.value,
                onSeasonChange = { selectedSeason.value = it },
                onDismiss = { clickedSeries.value = null },
                viewModel = viewModel,
                scale = 1f,
                isTransitioning = episodePlaybackUrl.value != null,
                onPlay = { url, epTitle, epId ->
                    // Set episode metadata; the episode's season is the one selected at that point
                    currentEpisodeId.value = epId
                    currentEpisodeTitle.value = epTitle
                    currentEpisodeSeasonNumber.intValue = selectedSeason.value ?: 0
                    coroutineScope.launch {
                        // Reading saved progress is a suspend call, so it runs in the coroutine
                        // scope rather than directly inside the click callback.
                        playEpisodeFromProgress(viewModel, epId, url, episodeStartPosition, pendingPlaybackUrl, showSeriesContinueDialog, episodePlaybackUrl)
                    }
                }
            )

            // Episode player renders on top of the details panel
            if (episodePlaybackUrl.value != null && !showSeriesContinueDialog.value) {
                episodePlayerContent()
            }
        }
    }
}
