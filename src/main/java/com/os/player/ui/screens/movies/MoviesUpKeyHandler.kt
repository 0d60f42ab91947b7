/*
 * Moves focus to the search field when Up is pressed on a first-row grid item and consumes the
 * event; other keys and rows fall through.
 */
package com.os.player.ui.screens.movies

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

class MoviesUpKeyHandler(
    private val index: Int,
    private val columnsCount: Int,
    private val searchFocusRequester: FocusRequester
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // With 5 columns, indices 0 to 4 count as the first row; run returns true after requesting
        // focus.
        return index < columnsCount && event.type == KeyEventType.KeyDown && event.key == Key.DirectionUp && run {
            searchFocusRequester.requestFocus(); true
        }
    }
}
