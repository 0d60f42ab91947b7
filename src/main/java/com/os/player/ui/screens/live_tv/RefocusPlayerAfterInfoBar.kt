package com.os.player.ui.screens.live_tv

import androidx.compose.ui.focus.FocusRequester

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// Effect bodies for LiveTvScreen: request player focus after a short delay, ignoring failures
internal class RefocusPlayerAfterInfoBar(
    private val playerFocusRequester: FocusRequester
) : suspend (CoroutineScope) -> Unit {
    /**
     * Waits 100 ms before asking for focus. Any exception from requestFocus is dropped, leaving
     * focus where it was.
     */
    override suspend operator fun invoke(scope: CoroutineScope) {
        delay(100)
        try {
            playerFocusRequester.requestFocus()
        } catch (ignored: Exception) {}
    }
}
