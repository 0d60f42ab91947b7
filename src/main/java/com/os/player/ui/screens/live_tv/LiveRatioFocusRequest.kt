/*
 * Waits 50 ms, then requests focus on the given FocusRequester, ignoring any exception.
 */
package com.os.player.ui.screens.live_tv

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

suspend fun liveRatioFocusRequest(liveRatioFR: FocusRequester) {
    delay(50)
    try {
        liveRatioFR.requestFocus()
    } catch (_: Exception) {}
}
