/*
 * Key handler that writes the current wall-clock milliseconds into shared state on each key-down,
 * recording user activity.
 */
package com.os.player.player

import androidx.compose.runtime.MutableLongState
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type

internal class InteractionKeyListener(
    private val interactionTime: MutableLongState
) : (KeyEvent) -> Boolean {

    override fun invoke(it: KeyEvent): Boolean {
        if (it.type == KeyEventType.KeyDown) {
            interactionTime.longValue = System.currentTimeMillis()
        }
        // It always returns false, so recording activity never stops a key from reaching later
        // handlers.
        return false
    }
}
