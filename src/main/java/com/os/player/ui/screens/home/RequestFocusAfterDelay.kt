package com.os.player.ui.screens.home

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

// Waits 150 ms, then requests focus; a failing request is ignored.
internal suspend fun requestFocusAfterDelay(focusRequester: FocusRequester) {
    delay(150)
    try {
        // requestFocus throws when no focusable node is attached yet.
        focusRequester.requestFocus()
    } catch (_: Exception) {}
}
