/*
 * Reports the focus state's current value to onFocusChange at call time.
 */
package com.os.player.ui.screens.series

import androidx.compose.runtime.State

private fun notifyPosterFocus(onFocusChange: (Boolean) -> Unit, isFocused: State<Boolean>) {
    onFocusChange(isFocused.value)
}
