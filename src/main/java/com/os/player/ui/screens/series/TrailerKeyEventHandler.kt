/*
 * Releasing the D-pad center or Enter key stores the trailer id in the shared confirmation state
 * and consumes the event, while other key events return false.
 */
package com.os.player.ui.screens.series

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class TrailerKeyEventHandler(private val youtubeTrailerId: String, private val showYoutubeConfirmation: MutableState<String?>) : Function1<KeyEvent, Boolean> {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        val handled: Boolean
        if (keyEvent.type == KeyEventType.KeyUp && (keyEvent.key == Key.DirectionCenter || keyEvent.key == Key.Enter)) {
            // Compose readers of this state recompose when the id changes. Writing an id equal to
            // the current value leaves it unchanged.
            showYoutubeConfirmation.value = youtubeTrailerId
            handled = true
        } else {
            handled = false
        }
        return handled
    }
}
