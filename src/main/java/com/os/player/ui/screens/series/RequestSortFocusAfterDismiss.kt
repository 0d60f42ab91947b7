/*
 * Has the same effect as the sort-delay helper: a 100 ms wait, then sort focus.
 */
package com.os.player.ui.screens.series

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

internal suspend fun requestSortFocusAfterDismiss(sortFocusRequester: FocusRequester) {
    delay(100)
    sortFocusRequester.requestFocus()
}
