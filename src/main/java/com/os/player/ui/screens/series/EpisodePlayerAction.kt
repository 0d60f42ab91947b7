/*
 * Wraps a single episode-play request as a no-argument function object. Calling it forwards the
 * episode list, the chosen index, the coroutine scope, the view model and four shared Compose
 * states unchanged to EpisodePlayerContent.playEpisode. Each instance is fixed to one index.
 */
package com.os.player.ui.screens.series

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.os.player.ui.viewmodel.HomeViewModel
import kotlinx.coroutines.CoroutineScope

internal class EpisodePlayerAction(
    private val episodes: List<SeriesEpisode>,
    private val index: Int,
    private val coroutineScope: CoroutineScope,
    private val viewModel: HomeViewModel,
    private val currentEpisodeId: MutableState<String?>,
    private val currentEpisodeTitle: MutableState<String>,
    private val episodePlaybackUrl: MutableState<String?>,
    private val episodeStartPosition: MutableLongState
) : () -> Unit {

    override fun invoke() {
        EpisodePlayerContent.playEpisode(
            episodes, index, coroutineScope, viewModel,
            currentEpisodeId, currentEpisodeTitle, episodePlaybackUrl, episodeStartPosition
        )
    }
}
