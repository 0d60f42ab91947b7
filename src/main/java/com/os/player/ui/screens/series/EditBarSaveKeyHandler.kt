/*
 * Consumes up and down arrow key-downs by moving focus to the category list through the given
 * FocusRequester. Any other key, and key-up events, yield false and are left to other handlers.
 */
package com.os.player.ui.screens.series

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

class EditBarSaveKeyHandler(
    private val categoryFocusRequester: FocusRequester
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        if (keyEvent.type == KeyEventType.KeyDown &&
            (keyEvent.key == Key.DirectionDown || keyEvent.key == Key.DirectionUp)
        ) {
            // Exceptions from requestFocus, such as an unattached requester, are ignored. True is
            // still returned, so the arrow is not passed on.
            try {
                categoryFocusRequester.requestFocus()
            } catch (_: Exception) {}
            return true
        }
        return false
    }
}
