/*
 * Resolves an episode's stream URL and starts playback only when both the URL and epId are
 * non-null.
 */
package com.os.player.ui.screens.series

import com.os.player.ui.viewmodel.HomeViewModel

internal suspend fun playEpisodeStream(
    viewModel: HomeViewModel,
    epId: String?,
    epExt: String?,
    onPlayEpisode: (streamUrl: String, title: String, streamId: String) -> Unit,
    epTitle: String,
) {
    val url = viewModel.getEpisodeStreamUrl(epId, epExt) ?: return
    epId?.let { id -> onPlayEpisode(url, epTitle, id) }
}
