/*
 * Waits 300 ms before requesting search focus. Unlike the save helper, it does not catch
 * exceptions.
 */
package com.os.player.ui.screens.series

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

internal suspend fun requestSearchFocusAfterLongDelay(searchFocusRequester: FocusRequester) {
    delay(300)
    searchFocusRequester.requestFocus()
}
