package com.os.player.ui.screens.live_tv

import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester
import com.os.player.data.models.Channel
import com.os.player.data.models.EpgEntry

// Holds the arguments of one LiveInfoBar call, to compose it later.
class LiveInfoBarCall(
    val channel: Channel,
    val videoQuality: String,
    val channelPosition: Int,
    val channelCount: Int,
    val scalingFactor: Float,
    val entry: EpgEntry,
    val nextEntry: EpgEntry?,
    val ratioFocusRequester: FocusRequester,
    val previousFocusRequester: FocusRequester,
    val nextFocusRequester: FocusRequester,
    val epgFocusRequester: FocusRequester,
    val favoriteFocusRequester: FocusRequester,
    val onRatio: () -> Unit,
    val onPrevious: () -> Unit,
    val onNext: () -> Unit,
    val onEpg: () -> Unit,
    val onFavorite: () -> Unit,
) {
    /**
     * Order must match LiveInfoBar. Five FocusRequesters, five () -> Unit callbacks and two
     * Ints share types, so reordering compiles yet binds focus targets or actions wrongly. Only
     * nextEntry may be null; entry may not.
     */
    @Composable
    operator fun invoke() = LiveInfoBar(
        channel, videoQuality, channelPosition, channelCount, scalingFactor, entry, nextEntry, ratioFocusRequester, previousFocusRequester, nextFocusRequester, epgFocusRequester, favoriteFocusRequester, onRatio, onPrevious, onNext, onEpg, onFavorite,
    )
}
