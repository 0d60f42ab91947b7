/*
 * Acts as a Compose key-event callback that closes the whole task when Center or Enter is
 * released. It returns true only for those two keys, so every other key passes on.
 */
package com.os.player.ui.screens.home

import android.app.Activity
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/** Center / Enter on key-up finishes the activity and removes its task. */
internal class DashboardExitKeyHandler(
    private val activity: Activity?,
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        // Key-down passes through unhandled, so the action fires once per press, on release.
        if (keyEvent.type != KeyEventType.KeyUp) return false
        return when (keyEvent.key) {
            Key.DirectionCenter,
            Key.Enter -> {
                // With a null activity the key is still consumed, but nothing closes.
                activity?.finishAndRemoveTask()
                true
            }
            else -> false
        }
    }
}
