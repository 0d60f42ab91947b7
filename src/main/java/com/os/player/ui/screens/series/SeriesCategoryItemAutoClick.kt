package com.os.player.ui.screens.series

import androidx.compose.runtime.State
import kotlinx.coroutines.delay

// Opens the category once focus has rested on it for a second.
suspend fun seriesCategoryItemAutoClick(isActive: Boolean, onClick: () -> Unit, isFocused: State<Boolean>) {
  if (isFocused.value && !isActive) {
    // Cancelling the calling coroutine during this wait skips the click.
    delay(1_000L)
    onClick()
  }
}
