package com.os.player.ui.screens.live_tv

import androidx.compose.ui.focus.FocusRequester

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class RefocusPlayerForFullEpg(
    private val playerFocusRequester: FocusRequester
) : suspend (CoroutineScope) -> Unit {
    /**
     * Same body as RefocusPlayerAfterInfoBar: a 100 ms wait, then a focus request, with exceptions
     * dropped.
     */
    override suspend operator fun invoke(scope: CoroutineScope) {
        delay(100)
        try {
            playerFocusRequester.requestFocus()
        } catch (ignored: Exception) {}
    }
}
