/*
 * Suspend callback that resolves the chosen episode's stream URL. When the URL is not null, it
 * records the episode as current, shows its title as the subtitle and restarts playback at
 * position zero.
 */
package com.os.player.ui.screens.search

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.os.player.ui.viewmodel.HomeViewModel
import kotlinx.coroutines.CoroutineScope

internal class SearchScreenPlaySelectedEpisode(
    private val homeViewModel: HomeViewModel,
    private val selId: String,
    private val selExt: String,
    private val selTitle: String,
    private val currentEpisodeId: MutableState<String>,
    private val playbackSubtitle: MutableState<String>,
    private val playbackUrl: MutableState<String?>,
    private val playbackStartPosition: MutableLongState
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val url = homeViewModel.getEpisodeStreamUrl(selId, selExt)
        // Only null is rejected here, with the same steps as for the next episode.
        if (url != null) {
            currentEpisodeId.value = selId
            playbackSubtitle.value = selTitle
            playbackUrl.value = url
            playbackStartPosition.longValue = 0L
        }
    }
}
