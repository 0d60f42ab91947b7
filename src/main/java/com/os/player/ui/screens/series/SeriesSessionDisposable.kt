/*
 * When the owning DisposableEffect is disposed, it tells the view model to reset its series
 * session unlocks.
 */
package com.os.player.ui.screens.series

import androidx.compose.runtime.DisposableEffectResult

import com.os.player.ui.viewmodel.HomeViewModel

 class SeriesSessionDisposable(private val viewModel: HomeViewModel) : DisposableEffectResult {
        override fun dispose() {
            viewModel.resetSeriesSessionUnlocks()
        }
    }
