/*
 * Moves back to the previous channel, mirroring playNextChannel: with a usable URL it updates URL,
 * title, poster and current channel, leaving the live and series flags untouched.
 */
package com.os.player.ui.screens.search

import androidx.compose.runtime.MutableState

import com.os.player.data.models.Channel
import com.os.player.ui.viewmodel.HomeViewModel

suspend fun playPreviousChannel(
    homeViewModel: HomeViewModel,
    previousChannel: Channel,
    playbackUrl: MutableState<String?>,
    playbackTitle: MutableState<String>,
    playbackPoster: MutableState<String>,
    playbackChannel: MutableState<Channel?>,
) {
    // A null or blank URL leaves URL, title, poster and the current channel unchanged.
    homeViewModel.getStreamUrl(previousChannel.streamId.toString())?.let { url ->
        if (url.isNotBlank()) {
            playbackUrl.value = url
            // A null name or icon falls back to an empty string.
            playbackTitle.value = previousChannel.name ?: ""
            playbackPoster.value = previousChannel.streamIcon ?: ""
            playbackChannel.value = previousChannel
        }
    }
    // The EPG fetch runs whether or not the URL lookup succeeded.
    homeViewModel.fetchEpg(previousChannel.streamId.toString())
}
