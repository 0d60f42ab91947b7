/*
 * Suspend callback that resolves the next episode's stream URL. When the call succeeds, it marks
 * that episode as current, shows its title as the subtitle and starts playback from position zero.
 */
package com.os.player.ui.screens.search

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.os.player.ui.viewmodel.HomeViewModel
import kotlinx.coroutines.CoroutineScope

internal class SearchScreenPlayNextEpisode(
    private val homeViewModel: HomeViewModel,
    private val nextEpId: String,
    private val nextEpExt: String,
    private val nextEpTitle: String,
    private val currentEpisodeId: MutableState<String>,
    private val playbackSubtitle: MutableState<String>,
    private val playbackUrl: MutableState<String?>,
    private val playbackStartPosition: MutableLongState
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val url = homeViewModel.getEpisodeStreamUrl(nextEpId, nextEpExt)
        // Only a null URL is rejected and changes no state. Unlike the movie path, a blank URL
        // that is not null is still applied.
        if (url != null) {
            currentEpisodeId.value = nextEpId
            playbackSubtitle.value = nextEpTitle
            playbackUrl.value = url
            playbackStartPosition.longValue = 0L
        }
    }
}
