/*
 * Waits 100 ms, then requests focus on the given FocusRequester, swallowing any exception so the
 * caller continues.
 */
package com.os.player.ui.screens.live_tv

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

suspend fun requestPlayerFocusAfter100Ms(playerFocusRequester: FocusRequester) {
    delay(100)
    try {
        playerFocusRequester.requestFocus()
    } catch (_: Exception) {}
}
