package com.os.player.ui.screens.movies

import androidx.compose.runtime.State
import kotlinx.coroutines.delay

// Clicks the item after it has stayed focused for a second while not active
suspend fun autoClickFocusedCategory(isFocused: State<Boolean>, isActive: Boolean, onClick: () -> Unit) {
	if (isFocused.value && !isActive) {
		    // Focus is checked only before the wait; onClick runs after the delay without checking
		    // it again.
		    delay(1000L)
            onClick()

	}
}
