/*
 * Handles key events on a backdrop tile: releasing the D-pad center or Enter key reports the
 * image's full-size URL to the change callback and consumes the event, while other events return
 * false.
 */
package com.os.player.ui.screens.series

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import com.os.player.data.models.TmdbImage

internal class BackdropKeyEventHandler(private val onBackdropChange: (String) -> Unit, private val img: TmdbImage) : Function1<KeyEvent, Boolean> {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        val handled: Boolean
        // Only KeyUp is matched, so a press fires once and its KeyDown returns false to other
        // handlers.
        if (keyEvent.type == KeyEventType.KeyUp && (keyEvent.key == Key.DirectionCenter || keyEvent.key == Key.Enter)) {
            onBackdropChange("${NetworkConstants.TMDB_IMAGE_BASE}original${img.filePath}")
            handled = true
        } else {
            handled = false
        }
        return handled
    }
}
