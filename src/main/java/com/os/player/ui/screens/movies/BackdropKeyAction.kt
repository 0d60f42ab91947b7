/*
 * Key handler that writes the original-size TMDB image URL for img's file path into backdropState
 * when D-pad center or Enter is released, and reports the event as handled.
 */
package com.os.player.ui.screens.movies

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import com.os.player.data.models.TmdbImage

private class BackdropKeyAction(private val img: TmdbImage, private val backdropState: MutableState<String?>) : Function1<KeyEvent, Boolean> {
    // Handles release of the D-pad center or Enter key.
    override operator fun invoke(event: KeyEvent): Boolean {
        // Only key-up is matched, so one press updates the state once rather than on both down and
        // up.
        if (event.type == KeyEventType.KeyUp && (event.key == Key.DirectionCenter || event.key == Key.Enter)) {
            backdropState.value = "https://image.tmdb.org/t/p/original${img.filePath}"
            return true
        }
        // Any other key, or a key-down, leaves the event unconsumed.
        return false
    }
}
