/*
 * Serves as a (KeyEvent) -> Boolean callback that answers only D-pad up or down on key-down. It
 * does so by requesting focus on categoryFocusRequester and returning true, and it returns false
 * for anything else.
 */
package com.os.player.ui.screens.movies

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

@Suppress("LocalVariableName", "LocalVariableType")
internal class HideCategoryButtonKeyHandler(
    private val categoryFocusRequester: FocusRequester
) : (KeyEvent) -> Boolean {

    override fun invoke(p1: KeyEvent): Boolean {
        return handleKeyEvent(p1)
    }

    private fun handleKeyEvent(event: KeyEvent): Boolean {
        // Only KeyDown is acted on, so the matching KeyUp of the same press returns false.
        val result = if (event.type == KeyEventType.KeyDown) {
            val isDpad = (event.key == Key.DirectionDown || event.key == Key.DirectionUp)
            if (isDpad) {
                // Any exception from the focus request is dropped here, and true is still returned
                // below.
                try {
                    categoryFocusRequester.requestFocus()
                } catch (e: Exception) {}
                true
            } else { false }
        } else { false }
        return result
    }
}
