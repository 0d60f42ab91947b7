/*
 * Key handler that seeks the player to position 0 on key-down of center, Enter or numeric-pad
 * Enter.
 */
package com.os.player.player

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.media3.exoplayer.ExoPlayer

internal class SeekToStartKeyListener(
    private val exoPlayer: ExoPlayer?
) : (KeyEvent) -> Boolean {

    override fun invoke(it: KeyEvent): Boolean {
        if (it.type == KeyEventType.KeyDown) {
            val isEnter = it.key == Key.DirectionCenter || it.key == Key.Enter || it.key == Key.NumPadEnter
            if (isEnter) {
                // With a null player nothing seeks, yet the key is still reported as handled.
                exoPlayer?.seekTo(0L)
                return true
            }
        }
        // Key-up events and all other keys pass through unhandled.
        return false
    }
}
