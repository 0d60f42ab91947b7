package com.os.player.ui.screens.live_tv

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import com.os.player.data.models.Channel

// Forwards the captured arguments, the composer and the change flags to the composable body.
class LiveTvScreenLambda8(
    val modifier: Modifier,
    val label: String,
    val channels: List<Channel>,
    val channel: Channel?,
    val scalingFactor: Float,
    val focusRequester1: FocusRequester,
    val focusRequester2: FocusRequester,
    val focusRequester3: FocusRequester,
    val onAction1: () -> Unit,
    val onAction2: () -> Unit,
    val onAction3: (Channel) -> Unit,
    val flag1: Boolean,
    val editSubMode: EditSubMode,
    val hiddenIds: Set<String>,
    val value1: Int,
    val onAction4: (Channel) -> Unit,
    val onAction5: (Channel) -> Unit,
    val onAction6: (Channel) -> Unit,
    val onAction7: (Channel) -> Unit,
    val onAction8: (Channel) -> Unit,
    val onAction9: (Channel) -> Unit,
    val value2: Int,
    val value3: Int,
    val value4: Int,
    val value5: Int,
) : Function2<Composer?, Int, Unit> {
    /**
     * Order must match liveTvLambda8. Three FocusRequesters, nine callbacks (two () -> Unit, seven
     * (Channel) -> Unit) and five Ints share types, so a swap compiles but misroutes. channel is
     * the only nullable argument and is passed through as is.
     */
    override fun invoke(composer: Composer?, changed: Int) = liveTvLambda8(
        modifier, label, channels, channel, scalingFactor, focusRequester1, focusRequester2, focusRequester3, onAction1, onAction2, onAction3, flag1, editSubMode, hiddenIds, value1, onAction4, onAction5, onAction6, onAction7, onAction8, onAction9, value2, value3, value4, value5, composer, changed,
    )
}
