/*
 * Waits 100 ms and then requests focus on the given requester. It must run inside a coroutine.
 */
package com.os.player.ui.screens.movies

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

internal suspend fun requestSearchFocusAfterDelay(focusRequester: FocusRequester) {
    // If the calling coroutine is cancelled during this delay, the focus request is skipped.
    delay(100)
    focusRequester.requestFocus()
}
