/*
 * Suspends for 100 ms, then asks the sort control's requester for focus.
 */
package com.os.player.ui.screens.movies

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

suspend fun requestSortFocusAfterDelay(sortFocusRequester: FocusRequester) {
    delay(100L)
    sortFocusRequester.requestFocus()
}
