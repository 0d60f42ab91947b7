/*
 * Returns focus to the save control after a short delay, but only while edit mode is on; failed
 * focus requests are ignored.
 */
package com.os.player.ui.screens.movies

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

internal suspend fun restoreFocusAfterEdit(
    saveFocusRequester: FocusRequester,
    isEditMode: MutableState<Boolean>
) {
    if (!isEditMode.value) return
    kotlinx.coroutines.delay(150)
    try {
        saveFocusRequester.requestFocus()
    } catch (e: Exception) {
        // Focus request failures are ignored
    }
}
