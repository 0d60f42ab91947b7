/*
 * Two suspend helpers wait briefly, 100 ms or 50 ms, then ask the given FocusRequester for focus
 * and ignore any exception it throws.
 */
package com.os.player.ui.screens.live_tv

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

suspend fun playerFocusRequest(playerFocusRequester: FocusRequester) {
    delay(100)
    try {
        playerFocusRequester.requestFocus()
    } catch (_: Exception) {}
}

internal suspend fun requestPlayerFocus(playerFocusRequester: FocusRequester) {
    delay(50)
    try { playerFocusRequester.requestFocus() } catch (_: Exception) {}
}
