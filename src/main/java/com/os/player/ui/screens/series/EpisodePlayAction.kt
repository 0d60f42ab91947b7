/*
 * Click callback that starts episode playback in the given coroutine scope, so the suspending
 * stream URL lookup does not block the caller.
 */
package com.os.player.ui.screens.series

import com.os.player.ui.viewmodel.HomeViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class EpisodePlayAction(
    private val epScope: CoroutineScope,
    private val viewModel: HomeViewModel,
    private val epId: String?,
    private val epExt: String?,
    private val onPlayEpisode: (streamUrl: String, title: String, streamId: String) -> Unit,
    private val epTitle: String,
) : () -> Unit {
    override fun invoke() {
        // Each call launches its own coroutine, so repeated clicks start repeated lookups.
        epScope.launch {
            playEpisodeStream(viewModel, epId, epExt, onPlayEpisode, epTitle)
        }
    }
}
