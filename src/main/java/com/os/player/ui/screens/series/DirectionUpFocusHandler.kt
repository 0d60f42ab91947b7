/*
 * Works as a key callback for the grid item at position index. Only items whose index is below
 * columnsCount count as the first row, and for them Up sends focus to the search field and
 * consumes the event.
 */
package com.os.player.ui.screens.series

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * Handles d-pad UP on the first row to move focus to the search field.
 */
internal class DirectionUpFocusHandler(
    private val index: Int,
    private val columnsCount: Int,
    private val searchFocusRequester: FocusRequester
) : (KeyEvent) -> Boolean {
    override fun invoke(it: KeyEvent): Boolean {
        // Only KeyDown is checked. With columnsCount 4, indices 0–3 react and index 4 falls
        // through.
        if (index < columnsCount && it.type == KeyEventType.KeyDown) {
            if (it.key == Key.DirectionUp) {
                searchFocusRequester.requestFocus()
                return true
            }
        }
        // Returning false leaves the event for other handlers.
        return false
    }
}
