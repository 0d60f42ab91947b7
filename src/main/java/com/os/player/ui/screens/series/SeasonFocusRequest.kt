package com.os.player.ui.screens.series

import androidx.compose.ui.focus.FocusRequester

/**
 * Any exception is swallowed, so callers never see a failed focus request.
 */
internal suspend fun requestSeasonFocus(requester: FocusRequester) {
    try {
        requester.requestFocus()
    } catch (e: Exception) {
        // FocusRequester may not be attached yet
    }
}
