package com.os.player.ui.screens.movies

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

/**
 * Requests focus on the search field after a 300 ms delay.
 */
internal suspend fun requestSearchFocusDelayed(searchFocusRequester: FocusRequester) {
    // If the coroutine is cancelled during this wait, focus is never requested.
    delay(300L)
    searchFocusRequester.requestFocus()
}
