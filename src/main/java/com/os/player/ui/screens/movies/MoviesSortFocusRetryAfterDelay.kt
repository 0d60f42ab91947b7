package com.os.player.ui.screens.movies

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

/**
 * Same 100 ms wait-then-focus as the first attempt. Cancellation also skips it.
 */
suspend fun retrySortFocusAfterDelay(sortFocusRequester: FocusRequester) {
    delay(100L)
    sortFocusRequester.requestFocus()
}
