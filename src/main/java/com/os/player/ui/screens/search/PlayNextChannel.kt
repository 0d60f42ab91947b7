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
    playbackChannel: MutableState<Channel?>,
) {
    // A null or blank URL leaves URL, title, poster and the current channel unchanged.
    homeViewModel.getStreamUrl(nextCh.streamId.toString())?.let { url ->
        if (url.isNotBlank()) {
            playbackUrl.value = url
            playbackTitle.value = nextCh.name ?: ""
            playbackPoster.value = nextCh.streamIcon ?: ""
            playbackChannel.value = nextCh
        }
    }
    // Fetched whether or not a URL was found.
    homeViewModel.fetchEpg(nextCh.streamId.toString())
}
