/*
 * Decides how an episode starts from its saved progress. A resumable position is held in
 * pendingPlaybackUrl behind the continue dialog. Otherwise playback starts at zero by setting
 * episodePlaybackUrl directly.
 */
package com.os.player.ui.screens.series

import com.os.player.ui.viewmodel.HomeViewModel

suspend fun playEpisodeFromProgress(
    viewModel: HomeViewModel,
    epId: String,
    url: String,
    startPos: androidx.compose.runtime.MutableLongState,
    pendingPlaybackUrl: androidx.compose.runtime.MutableState<String?>,
    showSeriesContinueDialog: androidx.compose.runtime.MutableState<Boolean>,
    episodePlaybackUrl: androidx.compose.runtime.MutableState<String?>
) {
    // The threshold is strict, so a saved progress of exactly 5000 still starts from zero.
    val progress = viewModel.getEpisodeProgress(epId)
    // Offer to resume only when more than 5 seconds were already watched
    if (progress > 5000) {
        startPos.longValue = progress
        pendingPlaybackUrl.value = url
        showSeriesContinueDialog.value = true
    } else {
        startPos.longValue = 0
        episodePlaybackUrl.value = url
        showSeriesContinueDialog.value = false
    }
}
