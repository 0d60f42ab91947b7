/*
 * Decides whether a key press on a grid card should move the user out of the grid to the left.
 * Each card gets its own handler, built with its index and two screen flags, and the handler
 * reports whether it used the event.
 */
package com.os.player.ui.screens.movies

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * Calls [onLeftEdgeClick] when D-pad left is pressed on a card in the first grid column.
 */
internal class MovieVerticalGridCardKeyHandler(
    private val isCategoriesVisible: Boolean,
    private val isEditMode: Boolean,
    private val index: Int,
    private val onLeftEdgeClick: Function0<Unit>
) : Function1<KeyEvent, Boolean> {
    override fun invoke(event: KeyEvent): Boolean {
        val columns = if (isCategoriesVisible) 5 else 7
        // With 7 columns, index 14 gives 14 % 7 = 0, so that card is in the first column. Index 15
        // is not.
        return if (!isEditMode && !isCategoriesVisible && index % columns == 0 &&
            event.type == KeyEventType.KeyDown && event.key == Key.DirectionLeft
        ) {
            onLeftEdgeClick.invoke()
            true
        } else {
            // Key-up events and any other key also land here, so the caller still gets to handle
            // them.
            false
        }
    }
}
