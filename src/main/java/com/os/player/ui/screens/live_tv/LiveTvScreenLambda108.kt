/*
 * Stores the arguments of one liveTvLambda108 call as a Function2 of Composer and Int, so the call
 * can run later with those two appended last.
 */
package com.os.player.ui.screens.live_tv

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.os.player.data.models.Channel

// Forwards the captured arguments, the composer and the change flags to the composable body.
class LiveTvScreenLambda108(
    val modifier: Modifier,
    val channels: List<Channel>,
    val label: String,
    val scalingFactor: Float,
    val onSelect: (Channel) -> Unit,
    val items: List<Channel>,
    val flag1: Boolean,
    val editSubMode: EditSubMode,
    val hiddenIds: Set<String>,
    val lockedIds: Set<String>,
    val favoriteIds: Set<String>,
    val count: Int,
    val onAction1: (Channel) -> Unit,
    val onAction2: (Channel) -> Unit,
    val onAction3: (Channel) -> Unit,
    val onAction4: (Channel) -> Unit,
    val onAction5: (Channel) -> Unit,
    val onAction6: (Channel) -> Unit,
    val value1: Int,
    val value2: Int,
    val value3: Int,
) : Function2<Composer?, Int, Unit> {
    /**
     * Arguments are positional, so their order must follow liveTvLambda108's parameter list;
     * neighbours share types (six Channel callbacks, three Int values, three id sets), so a swap
     * still compiles but passes wrong values.
     */
    override fun invoke(composer: Composer?, changed: Int) = liveTvLambda108(
        modifier, channels, label, scalingFactor, onSelect, items, flag1, editSubMode, hiddenIds, lockedIds, favoriteIds, count, onAction1, onAction2, onAction3, onAction4, onAction5, onAction6, value1, value2, value3, composer, changed,
    )
}
