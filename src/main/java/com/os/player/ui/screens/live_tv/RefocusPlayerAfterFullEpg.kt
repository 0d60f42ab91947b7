package com.os.player.ui.screens.live_tv

import androidx.compose.ui.focus.FocusRequester

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class RefocusPlayerAfterFullEpg(
    private val playerFocusRequester: FocusRequester
) : suspend (CoroutineScope) -> Unit {
    /**
     * Same as RefocusPlayerAfterInfoBar but with a 50 ms wait. Exceptions from requestFocus are
     * dropped.
     */
    override suspend operator fun invoke(scope: CoroutineScope) {
        delay(50)
        try {
            playerFocusRequester.requestFocus()
        } catch (ignored: Exception) {}
    }
}
