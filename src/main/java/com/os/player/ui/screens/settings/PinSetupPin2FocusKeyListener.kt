package com.os.player.ui.screens.settings

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/** PIN setup key handler: Enter or D-pad center on key up moves focus to the second PIN field. */
class PinSetupPin2FocusKeyListener(
    private val pin2Focus: FocusRequester,
) {
    operator fun invoke(event: KeyEvent): Boolean {
        if (event.type == KeyEventType.KeyUp &&
            (event.key == Key.Enter || event.key == Key.DirectionCenter)
        ) {
            // requestFocus throws if the requester is not attached to a composed node; that error
            // is dropped and the event is still consumed.
            try {
                pin2Focus.requestFocus()
            } catch (e: Exception) {}
            return true
        }
        return false
    }
}
