package com.os.player.ui.screens.live_tv

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color

// Holds the arguments of one LivePillButton call, to compose it later.
class LivePillButtonCall(
    val content: @Composable () -> Unit,
    val label: String,
    val focusedColor: Color,
    val interactionSource: MutableInteractionSource,
    val scalingFactor: Float,
    val color: Color,
    val focusRequester: FocusRequester,
    val onClick: () -> Unit,
) {
    /**
     * Arguments go in declaration order. focusedColor and color are both Color, so swapping them
     * still compiles but passes wrong values.
     */
    @Composable
    operator fun invoke() = LivePillButton(
        content, label, focusedColor, interactionSource, scalingFactor, color, focusRequester, onClick,
    )
}
