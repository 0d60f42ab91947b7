/*
 * Waits 100 ms, then requests focus on the sort control, discarding any exception the request
 * throws.
 */
package com.os.player.ui.screens.live_tv

import androidx.compose.ui.focus.FocusRequester

internal suspend fun requestSortFocusAfterDismiss(sortFocusRequester: FocusRequester) {
    kotlinx.coroutines.delay(100)
    try {
        sortFocusRequester.requestFocus()
    } catch (e: Exception) {
        // Focus hatası
    }
}
