package com.os.player.ui.screens.search

import androidx.compose.runtime.MutableState

import com.os.player.data.models.Channel
import com.os.player.ui.viewmodel.HomeViewModel

suspend fun playPreviousChannel(
    homeViewModel: HomeViewModel,
    prevCh: Channel,
    playbackUrl: MutableState<String?>,
    playbackTitle: MutableState<String>,
    playbackPoster: MutableState<String>,
) {
    // A null or blank URL leaves URL, title and poster unchanged. playbackChannel is never updated
    // here.
    homeViewModel.getStreamUrl(prevCh.streamId.toString())?.let { url ->
        if (url.isNotBlank()) {
            playbackUrl.setValue(url)
            playbackTitle.setValue(prevCh.name ?: "")
            playbackPoster.setValue(prevCh.streamIcon ?: "")
        }
    }
    // Fetched even when no URL was found.
    homeViewModel.fetchEpg(prevCh.streamId.toString())
}
