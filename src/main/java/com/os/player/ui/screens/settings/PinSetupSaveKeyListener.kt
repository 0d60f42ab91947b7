package com.os.player.ui.screens.settings

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/** PIN setup key handler: Enter or D-pad center on key up runs the save action. */
class PinSetupSaveKeyListener(private val saveAction: () -> Unit) {
    operator fun invoke(event: KeyEvent): Boolean {
        // Acting on key up runs save once per press; key-down events and other keys return false,
        // so other handlers still get them.
        if (event.type == KeyEventType.KeyUp &&
            (event.key == Key.Enter || event.key == Key.DirectionCenter)
        ) {
            saveAction()
            return true
        }
        return false
    }
}
