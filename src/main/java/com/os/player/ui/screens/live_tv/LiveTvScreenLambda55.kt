package com.os.player.ui.screens.live_tv

import androidx.compose.runtime.Composable

// Holds the arguments of one call of the composable body, to compose it later.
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
) {
    /**
     * Same layout as LiveTvScreenLambda12 plus value1 between flag5 and onAction1. Keep that
     * position, since Booleans, callbacks and Ints swapped by type still compile.
     */
    @Composable
    operator fun invoke() = EditableCategoryItem(
        title, subtitle, scalingFactor, editSubMode, flag1, flag2, flag3, flag4, flag5, value1, onAction1, onAction2, onAction3, onAction4, onAction5, onAction6, onAction7,
    )
}
