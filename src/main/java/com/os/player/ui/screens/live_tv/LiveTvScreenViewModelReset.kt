/*
 * On disposal, clears the view model's live session unlocks and then switches live edit mode off.
 */
package com.os.player.ui.screens.live_tv

import androidx.compose.runtime.DisposableEffectResult
import com.os.player.ui.viewmodel.HomeViewModel

internal class LiveTvScreenViewModelReset(
    private val viewModel: HomeViewModel
) : DisposableEffectResult {
    override fun dispose() {
        viewModel.resetLiveSessionUnlocks()
        viewModel.setLiveEditMode(false)
    }
}
