package com.os.player.ui.screens.live_tv

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.focus.FocusRequester

// Forwards the captured arguments, the composer and the change flags to the composable body.
class LiveTvScreenLambda4(
    val content: @Composable () -> Unit,
    val label: String,
    val longValue1: Long,
    val interactionSource: MutableInteractionSource,
    val scalingFactor: Float,
    val longValue2: Long,
    val focusRequester: FocusRequester,
    val onAction: () -> Unit,
    val value1: Int,
    val value2: Int,
) : Function2<Composer?, Int, Unit> {
    /**
     * Arguments go in declaration order. longValue1 and longValue2 are both Long, and value1 and
     * value2 are both Int, so swapping either pair still compiles but passes wrong values.
     */
    override fun invoke(composer: Composer?, changed: Int) = liveTvLambda4(
        content, label, longValue1, interactionSource, scalingFactor, longValue2, focusRequester, onAction, value1, value2, composer, changed,
    )
}
