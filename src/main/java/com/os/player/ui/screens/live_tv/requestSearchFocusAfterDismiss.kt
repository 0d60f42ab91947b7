/*
 * Waits 100 ms, then moves focus to the search field, swallowing any exception the focus request
 * throws.
 */
package com.os.player.ui.screens.live_tv

import androidx.compose.ui.focus.FocusRequester

internal suspend fun requestSearchFocusAfterDismiss(searchFocusRequester: FocusRequester) {
    kotlinx.coroutines.delay(100)
    try {
        searchFocusRequester.requestFocus()
    } catch (e: Exception) {
        // Focus hatası
    }
}
