/*
 * Suspends for 100 ms, then requests focus through the search field's requester.
 */
package com.os.player.ui.screens.series

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

internal suspend fun requestSearchFocusAfterDelay(searchFocusRequester: FocusRequester) {
    delay(100)
    searchFocusRequester.requestFocus()
}
