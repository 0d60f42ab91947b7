/*
 * Wraps a tap on a live channel as a no-argument function object that launches playLiveChannel in
 * the given coroutine scope, handing over the shared playback states it fills in.
 */
package com.os.player.ui.screens.search

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

import com.os.player.data.models.Channel
import com.os.player.ui.viewmodel.HomeViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * All arguments are fixed at construction, so each call replays the same channel into the same
 * state holders, and implementing () -> Unit lets it serve as a click callback.
 */
internal class LiveChannelClickAction(
    private val coroutineScope: CoroutineScope,
    private val homeViewModel: HomeViewModel,
    private val channel: Channel,
    private val livePlayerFocusRequester: FocusRequester,
    private val playbackUrl: MutableState<String?>,
    private val playbackTitle: MutableState<String>,
    private val playbackPoster: MutableState<String>,
    private val playbackIsSeries: MutableState<Boolean>,
    private val playbackIsLiveTv: MutableState<Boolean>,
    private val playbackChannel: MutableState<Channel?>,
    private val showLiveInfoBar: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // A coroutine is launched because playLiveChannel suspends for the URL lookup and a 200 ms
        // delay, while invoke itself cannot suspend.
        coroutineScope.launch {
            playLiveChannel(
                homeViewModel = homeViewModel,
                channel = channel,
                livePlayerFocusRequester = livePlayerFocusRequester,
                playbackUrl = playbackUrl,
                playbackTitle = playbackTitle,
                playbackPoster = playbackPoster,
                playbackIsSeries = playbackIsSeries,
                playbackIsLiveTv = playbackIsLiveTv,
                playbackChannel = playbackChannel,
                showLiveInfoBar = showLiveInfoBar,
            )
        }
    }
}
