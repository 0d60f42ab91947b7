/*
 * Builds a key handler for a grid poster. Left at a row start calls onLeftEdgeClick, select keys
 * call onClick, and edit mode passes every key through.
 */
package com.os.player.ui.screens.series

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

private fun posterKeyHandler(
    isEditMode: Boolean,
    index: Int,
    isCategoriesVisible: Boolean,
    onLeftEdgeClick: () -> Unit,
    onClick: () -> Unit
): (KeyEvent) -> Boolean = { keyEvent ->
    if (isEditMode) {
        // Returning false in edit mode leaves every key to other handlers.
        false
    } else if (keyEvent.type == KeyEventType.KeyDown) {
        when (keyEvent.key) {
            Key.DirectionLeft -> {
                // Left on the first item of a row hands focus to the left edge
                val spanCount = if (isCategoriesVisible) 5 else 7
                // A row is 5 columns when categories are shown, otherwise 7. For example, index 14
                // starts a row with 7 columns but not with 5.
                if (index % spanCount == 0) {
                    onLeftEdgeClick()
                    true
                } else {
                    false
                }
            }
            Key.DirectionCenter, Key.Enter, Key.NumPadEnter -> {
                onClick()
                true
            }
            else -> false
        }
    } else {
        false
    }
}
