/*
 * Moves to the next channel by resolving its stream URL and updating URL, title, poster and
 * current channel, leaving the live and series flags as they are.
 */
package com.os.player.ui.screens.search

import androidx.compose.runtime.MutableState

import com.os.player.data.models.Channel
import com.os.player.ui.viewmodel.HomeViewModel

suspend fun playNextChannel(
    homeViewModel: HomeViewModel,
    nextChannel: Channel,
    playbackUrl: MutableState<String?>,
    playbackTitle: MutableState<String>,
    playbackPoster: MutableState<String>,
    playbackChannel: MutableState<Channel?>,
) {
    // A null or blank URL leaves URL, title, poster and the current channel unchanged.
    homeViewModel.getStreamUrl(nextChannel.streamId.toString())?.let { url ->
        if (url.isNotBlank()) {
            playbackUrl.value = url
            playbackTitle.value = nextChannel.name ?: ""
            playbackPoster.value = nextChannel.streamIcon ?: ""
            playbackChannel.value = nextChannel
        }
    }
    // The EPG fetch runs whether or not the URL lookup succeeded.
    homeViewModel.fetchEpg(nextChannel.streamId.toString())
}
