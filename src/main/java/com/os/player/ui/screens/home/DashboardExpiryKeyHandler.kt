/*
 * Serves as a Compose key-event callback that hides the expiry dialog by clearing a shared
 * MutableState flag, which composables reading that flag observe.
 */
package com.os.player.ui.screens.home

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * Center / Enter on key-up dismisses the subscription-expiry dialog and consumes the event.
 */
internal class DashboardExpiryKeyHandler(
    private val showExpiryDialogDelegate: MutableState<Boolean>,
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        // Only key-up is handled, so the dialog closes once per press, after release.
        if (keyEvent.type != KeyEventType.KeyUp) return false
        return when (keyEvent.key) {
            Key.DirectionCenter, Key.Enter -> {
                // Writing false recomposes whatever reads this state.
                showExpiryDialogDelegate.value = false
                true
            }
            else -> false
        }
    }
}
