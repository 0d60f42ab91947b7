/*
 * Moves focus to the save control after a 150 ms pause, but only while edit mode is on.
 */
package com.os.player.ui.screens.series

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

internal suspend fun requestSaveFocusIfEditing(saveFocusRequester: FocusRequester, isEditMode: MutableState<Boolean>) {
    if (!isEditMode.value) return

    delay(150)
    // A failed focus request is swallowed, so the calling coroutine keeps running.
    try {
        saveFocusRequester.requestFocus()
    } catch (e: Exception) {
        // Focus request failed, ignore
    }
}
