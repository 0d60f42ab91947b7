/*
 * Acts as the result of a DisposableEffect. It calls resetVodSessionUnlocks on the view model when
 * the effect leaves composition or its keys change.
 */
package com.os.player.ui.screens.movies

import androidx.compose.runtime.DisposableEffectResult
import com.os.player.ui.viewmodel.HomeViewModel

internal class ResetVodSessionUnlocksOnDispose(
    private val viewModel: HomeViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        viewModel.resetVodSessionUnlocks()
    }
}
