package com.os.player.ui.screens.live_tv

import androidx.compose.ui.focus.FocusRequester

internal suspend fun requestSortFocusAfterSortChange(sortFocusRequester: FocusRequester) {
        // Same steps as requestSortFocusAfterDismiss: a 100 ms wait, and focus failures are ignored.
        kotlinx.coroutines.delay(100)
        try {
            sortFocusRequester.requestFocus()
        } catch (e: Exception) {
            // Focus hatası
        }
    }
