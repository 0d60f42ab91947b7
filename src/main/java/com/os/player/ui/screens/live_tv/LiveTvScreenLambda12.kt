package com.os.player.ui.screens.live_tv

import androidx.compose.runtime.Composable

// Holds the arguments of one call of the composable body, to compose it later.
class LiveTvScreenLambda12(
    val title: String,
    val subtitle: String,
    val scalingFactor: Float,
    val editSubMode: EditSubMode,
    val flag1: Boolean,
    val flag2: Boolean,
    val flag3: Boolean,
    val flag4: Boolean,
    val flag5: Boolean,
    val onAction1: () -> Unit,
    val onAction2: () -> Unit,
    val onAction3: () -> Unit,
    val onAction4: () -> Unit,
    val onAction5: () -> Unit,
    val onAction6: () -> Unit,
    val onAction7: () -> Unit,
) {
    /**
     * Order must match EditableChannelItem exactly. The five Booleans and seven () -> Unit
     * callbacks are interchangeable by type, so a swap compiles and silently misroutes.
     */
    @Composable
    operator fun invoke() = EditableChannelItem(
        title, subtitle, scalingFactor, editSubMode, flag1, flag2, flag3, flag4, flag5, onAction1, onAction2, onAction3, onAction4, onAction5, onAction6, onAction7,
    )
}
