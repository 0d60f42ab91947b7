package com.os.player.ui.screens.movies

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

/**
 * Requests focus on the search field after a 100 ms delay.
 */
internal suspend fun requestSearchFocusShortDelay(searchFocusRequester: FocusRequester) {
    // If the coroutine is cancelled during this wait, focus is never requested.
    delay(100L)
    searchFocusRequester.requestFocus()
}
