/*
 * Asks the view model for the next episode's stream URL and, when one is returned, points the
 * shared playback state at that episode. The id, title and URL are replaced together so they
 * always describe the same episode.
 */
package com.os.player.ui.screens.series

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import com.os.player.ui.viewmodel.HomeViewModel

internal suspend fun loadNextEpisode(
    viewModel: HomeViewModel,
    nextEpId: String,
    nextEpExt: String,
    nextEpTitle: String,
    currentEpisodeId: MutableState<String?>,
    currentEpisodeTitle: MutableState<String?>,
    episodePlaybackUrl: MutableState<String?>,
    episodeStartPosition: MutableLongState
) {
    val epUrl = viewModel.getEpisodeStreamUrl(nextEpId, nextEpExt)

    // Switch to the next episode only once its stream URL is resolved
    if (epUrl != null) {
        currentEpisodeId.value = nextEpId
        currentEpisodeTitle.value = nextEpTitle
        episodePlaybackUrl.value = epUrl
        // Reset so the new episode starts from the beginning and does not resume at the previous
        // episode's position.
        episodeStartPosition.longValue = 0L
    }
}
