/*
 * Decides how an episode starts: with saved progress it stages the URL behind a continue dialog at
 * that position, otherwise it plays the URL from zero at once.
 */
package com.os.player.ui.screens.search

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import com.os.player.ui.viewmodel.HomeViewModel

suspend fun checkEpisodeResume(
    homeViewModel: HomeViewModel,
    epId: String,
    url: String,
    playbackStartPosition: MutableLongState,
    pendingPlaybackUrl: MutableState<String?>,
    showSearchContinueDialog: MutableState<Boolean>,
    playbackUrl: MutableState<String?>,
) {
    val savedPos = homeViewModel.getEpisodeProgress(epId)
    // Offer to continue only when more than 5 seconds were already watched
    if (savedPos > 5000L) {
        playbackStartPosition.longValue = savedPos
        pendingPlaybackUrl.value = url
        showSearchContinueDialog.value = true
    } else {
        playbackStartPosition.longValue = 0L
        playbackUrl.value = url
        showSearchContinueDialog.value = false
    }
}
