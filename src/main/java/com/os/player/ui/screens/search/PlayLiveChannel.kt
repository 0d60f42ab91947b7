/*
 * Switches playback to a live channel: resolves its stream URL, marks the playback states as live,
 * non-series content for that channel, requests its EPG, shows the info bar and then moves focus
 * to the live player.
 */
package com.os.player.ui.screens.search

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

import com.os.player.data.models.Channel
import com.os.player.ui.viewmodel.HomeViewModel

import kotlinx.coroutines.delay

suspend fun playLiveChannel(
    homeViewModel: HomeViewModel,
    channel: Channel,
    livePlayerFocusRequester: FocusRequester,
    playbackUrl: MutableState<String?>,
    playbackTitle: MutableState<String>,
    playbackPoster: MutableState<String>,
    playbackIsSeries: MutableState<Boolean>,
    playbackIsLiveTv: MutableState<Boolean>,
    playbackChannel: MutableState<Channel?>,
    showLiveInfoBar: MutableState<Boolean>,
) {

    // A null or blank URL leaves every playback state unchanged and skips the EPG fetch.
    homeViewModel.getStreamUrl(channel.streamId.toString())?.let { url ->
        if (url.isNotBlank()) {
            playbackUrl.value = url
            // A missing name or icon becomes an empty string because these states are non-null.
            playbackTitle.value = channel.name ?: ""
            playbackPoster.value = channel.streamIcon ?: ""
            playbackIsSeries.value = false
            playbackIsLiveTv.value = true
            playbackChannel.value = channel
            homeViewModel.fetchEpg(channel.streamId.toString())
            showLiveInfoBar.value = true
            // Focus is requested 200 ms after the states change, and any exception it throws is
            // caught and ignored.
            delay(200)
            try {
                livePlayerFocusRequester.requestFocus()
            } catch (e: Exception) {
            }
        }
    }
}
