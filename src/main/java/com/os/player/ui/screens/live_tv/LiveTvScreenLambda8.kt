package com.os.player.ui.screens.live_tv

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import com.os.player.data.models.Channel

// Holds the arguments of one call of the composable body, to compose it later.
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
    val onAction6: (Int) -> Unit,
    val onAction7: (Int) -> Unit,
    val onAction8: (Int) -> Unit,
    val onAction9: (Int) -> Unit,
) {
    /**
     * Order must match EditableChannelsPanel. Three FocusRequesters and nine callbacks (two
     * () -> Unit, three (Channel) -> Unit, four (Int) -> Unit) share types, so a swap compiles but
     * misroutes. channel is the only nullable argument and is passed through as is.
     */
    @Composable
    operator fun invoke() = EditableChannelsPanel(
        modifier, label, channels, channel, scalingFactor, focusRequester1, focusRequester2, focusRequester3, onAction1, onAction2, onAction3, flag1, editSubMode, hiddenIds, value1, onAction4, onAction5, onAction6, onAction7, onAction8, onAction9,
    )
}
