/*
 * Key handler that copies the video's key into youtubeKeyState when D-pad center or Enter is
 * released and returns true to mark the event handled.
 */
package com.os.player.ui.screens.movies

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import com.os.player.data.models.TmdbVideo

internal class VideoKeyAction(private val video: TmdbVideo, private val youtubeKeyState: MutableState<String?>) : Function1<KeyEvent, Boolean> {
    // Handles release of the D-pad center or Enter key.
    override operator fun invoke(event: KeyEvent): Boolean {
        // Key-down is ignored, so one press sets the state once.
        if (event.type == KeyEventType.KeyUp && (event.key == Key.DirectionCenter || event.key == Key.Enter)) {
            youtubeKeyState.value = video.key
            return true
        }
        // Every other event returns false and stays unconsumed.
        return false
    }
}
