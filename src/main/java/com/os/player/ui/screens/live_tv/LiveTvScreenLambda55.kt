package com.os.player.ui.screens.live_tv

import androidx.compose.runtime.Composer

// Forwards the captured arguments, the composer and the change flags to the composable body.
class LiveTvScreenLambda55(
    val title: String,
    val subtitle: String,
    val scalingFactor: Float,
    val editSubMode: EditSubMode,
    val flag1: Boolean,
    val flag2: Boolean,
    val flag3: Boolean,
    val flag4: Boolean,
    val flag5: Boolean,
    val value1: Int,
    val onAction1: () -> Unit,
    val onAction2: () -> Unit,
    val onAction3: () -> Unit,
    val onAction4: () -> Unit,
    val onAction5: () -> Unit,
    val onAction6: () -> Unit,
    val onAction7: () -> Unit,
    val value2: Int,
    val value3: Int,
) : Function2<Composer?, Int, Unit> {
    /**
     * Same layout as LiveTvScreenLambda12 plus value1 between flag5 and onAction1. Keep that
     * position, since Booleans, callbacks and Ints swapped by type still compile.
     */
    override fun invoke(composer: Composer?, changed: Int) = liveTvLambda55(
        title, subtitle, scalingFactor, editSubMode, flag1, flag2, flag3, flag4, flag5, value1, onAction1, onAction2, onAction3, onAction4, onAction5, onAction6, onAction7, value2, value3, composer, changed,
    )
}
