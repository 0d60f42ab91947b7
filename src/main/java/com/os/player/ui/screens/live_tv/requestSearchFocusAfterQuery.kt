/*
 * Waits 300 ms, then moves focus to the search field; any exception from the request is swallowed.
 */
package com.os.player.ui.screens.live_tv

import androidx.compose.ui.focus.FocusRequester

internal suspend fun requestSearchFocusAfterQuery(searchFocusRequester: FocusRequester) {
    kotlinx.coroutines.delay(300)
    try {
        searchFocusRequester.requestFocus()
    } catch (e: Exception) {
        // Focus hatası
    }
}
