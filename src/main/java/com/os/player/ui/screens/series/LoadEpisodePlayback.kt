/*
 * Asks the view model for an episode's stream URL. Only when one comes back does it publish the
 * episode id, title and URL to shared state and reset the start position.
 */
package com.os.player.ui.screens.series

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.os.player.ui.viewmodel.HomeViewModel

internal suspend fun loadEpisodePlayback(
    viewModel: HomeViewModel,
    selId: String,
    selExt: String,
    selTitle: String,
    currentEpisodeId: MutableState<String?>,
    currentEpisodeTitle: MutableState<String?>,
    episodePlaybackUrl: MutableState<String?>,
    episodeStartPosition: MutableLongState
) {
    val url = viewModel.getEpisodeStreamUrl(selId, selExt)
    // A null URL leaves all four states untouched, so the previous selection stays as it was.
    url?.let { u ->
        currentEpisodeId.value = selId
        currentEpisodeTitle.value = selTitle
        episodePlaybackUrl.value = u
        // Zero drops any position left over from an earlier episode.
        episodeStartPosition.longValue = 0L
    }
}
