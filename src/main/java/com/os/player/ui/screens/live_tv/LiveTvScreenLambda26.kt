package com.os.player.ui.screens.live_tv

import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester
import com.os.player.data.models.Channel
import com.os.player.data.models.EpgEntry

// Holds the arguments of one call of the composable body, to compose it later.
class LiveTvScreenLambda26(
    val channel: Channel,
    val label: String,
    val value1: Int,
    val value2: Int,
    val scalingFactor: Float,
    val entry: EpgEntry,
    val nextEntry: EpgEntry?,
    val focusRequester1: FocusRequester,
    val focusRequester2: FocusRequester,
    val focusRequester3: FocusRequester,
    val focusRequester4: FocusRequester,
    val focusRequester5: FocusRequester,
    val onAction1: () -> Unit,
    val onAction2: () -> Unit,
    val onAction3: () -> Unit,
    val onAction4: () -> Unit,
    val onAction5: () -> Unit,
) {
    /**
     * Order must match liveTvLambda26. Five FocusRequesters, five () -> Unit callbacks and two
     * Ints share types, so reordering compiles yet binds focus targets or actions wrongly. Only
     * nextEntry may be null; entry may not.
     */
    @Composable
    operator fun invoke() = liveTvLambda26(
        channel, label, value1, value2, scalingFactor, entry, nextEntry, focusRequester1, focusRequester2, focusRequester3, focusRequester4, focusRequester5, onAction1, onAction2, onAction3, onAction4, onAction5,
    )
}
