package com.os.player.ui.screens.movies

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

/**
 * Same 100 ms wait-then-focus as after a choice, here after the dialog is dismissed. Cancellation also skips it.
 */
suspend fun requestSortFocusAfterDismiss(sortFocusRequester: FocusRequester) {
    delay(100L)
    sortFocusRequester.requestFocus()
}
