/*
 * Makes an element unfocusable while edit mode is on, reading the edit-mode state each time
 * properties are applied.
 */
package com.os.player.ui.screens.movies

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusProperties

class MoviesFocusWhileEditing(private val isEditModeState: MutableState<Boolean>) :
    (FocusProperties) -> Unit {
    override fun invoke(focusProperties: FocusProperties) {
        focusProperties.canFocus = !isEditModeState.value
    }
}
