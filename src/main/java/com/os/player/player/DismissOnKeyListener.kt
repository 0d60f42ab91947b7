/*
 * Key handler that calls onDismiss on key-down of center, Enter or numeric-pad Enter and marks
 * that event consumed. Every other event returns false and keeps propagating.
 */
package com.os.player.player

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class DismissOnKeyListener(
    private val onDismiss: () -> Unit
) : (KeyEvent) -> Boolean {

    override fun invoke(it: KeyEvent): Boolean {
        // The key-up that follows a matching press is not consumed and does not call onDismiss
        // again.
        if (it.type == KeyEventType.KeyDown) {
            val isEnter = it.key == Key.DirectionCenter || it.key == Key.Enter || it.key == Key.NumPadEnter

            if (isEnter) {
                onDismiss()
                return true
            }
        }
        return false
    }
}
