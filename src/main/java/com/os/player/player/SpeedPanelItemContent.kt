/*
 * Builds one row of the playback-speed list. It shows a localized label for 1.0 and "<speed>x" for
 * the rest, and marks the row selected when it matches currentSpeed.
 */
package com.os.player.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.os.player.R

@Composable
internal fun LazyItemScope.SpeedPanelItemContent(
    index: Int,
    items: List<Float>,
    currentSpeed: Float,
    onSpeedSelected: (Float) -> Unit
) {
    val speed = items[index]
    // Exact float equality is used here and for isSelected, so only a stored 1.0f gets the
    // localized label.
    val isNormal = speed == 1.0f
    // The template prints Kotlin's float text, so 2.0f shows as "2.0x" and 0.5f as "0.5x".
    val label = if (isNormal) stringResource(R.string.player_speed_normal_format) else "${speed}x"
    val isSelected = currentSpeed == speed

    // The click handler is rebuilt only when the callback or this row's speed changes.
    val selectAction = remember(onSpeedSelected, speed) { SpeedSelectCallback(onSpeedSelected, speed) }

    SettingsOptionItem(
        text = label,
        isSelected = isSelected,
        onClick = selectAction
    )
}
