package com.os.player.ui.screens.search

import androidx.compose.runtime.MutableState

import com.os.player.data.models.Channel
import com.os.player.ui.viewmodel.HomeViewModel

suspend fun playNextChannel(
    homeViewModel: HomeViewModel,
    nextCh: Channel,
    playbackUrl: MutableState<String?>,
    playbackTitle: MutableState<String>,
    playbackPoster: MutableState<String>,
) {
    // A null or blank URL leaves URL, title and poster unchanged.
    homeViewModel.getStreamUrl(nextCh.streamId.toString())?.let { url ->
        if (url.isNotBlank()) {
            playbackUrl.setValue(url)
            playbackTitle.setValue(nextCh.name ?: "")
            playbackPoster.setValue(nextCh.streamIcon ?: "")
        }
    }
    // Fetched whether or not a URL was found.
    homeViewModel.fetchEpg(nextCh.streamId.toString())
}
