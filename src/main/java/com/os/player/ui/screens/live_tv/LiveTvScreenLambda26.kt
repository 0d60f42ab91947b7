package com.os.player.ui.screens.live_tv

import androidx.compose.runtime.Composer
import androidx.compose.ui.focus.FocusRequester
import com.os.player.data.models.Channel
import com.os.player.data.models.EpgEntry

// Forwards the captured arguments, the composer and the change flags to the composable body.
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
    val value3: Int,
    val value4: Int,
    val value5: Int,
) : Function2<Composer?, Int, Unit> {
    /**
     * Order must match liveTvLambda26. Five FocusRequesters, five () -> Unit callbacks and five
     * Ints share types, so reordering compiles yet binds focus targets or actions wrongly. Only
     * nextEntry may be null; entry may not.
     */
    override fun invoke(composer: Composer?, changed: Int) = liveTvLambda26(
        channel, label, value1, value2, scalingFactor, entry, nextEntry, focusRequester1, focusRequester2, focusRequester3, focusRequester4, focusRequester5, onAction1, onAction2, onAction3, onAction4, onAction5, value3, value4, value5, composer, changed,
    )
}
