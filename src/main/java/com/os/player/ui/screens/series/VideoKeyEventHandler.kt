/*
 * Releasing the D-pad center or Enter key stores the TMDB video's key in the shared confirmation
 * state and consumes the event. Every other key event returns false, so it stays available to
 * other handlers.
 */
package com.os.player.ui.screens.series

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import com.os.player.data.models.TmdbVideo

internal class VideoKeyEventHandler(private val vid: TmdbVideo, private val showYoutubeConfirmation: MutableState<String?>) : Function1<KeyEvent, Boolean> {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        val handled: Boolean
        if (keyEvent.type == KeyEventType.KeyUp && (keyEvent.key == Key.DirectionCenter || keyEvent.key == Key.Enter)) {
            // The video's key goes into the same state where the other trailer handlers here store
            // a YouTube trailer id.
            showYoutubeConfirmation.value = vid.key
            handled = true
        } else {
            handled = false
        }
        return handled
    }
}
