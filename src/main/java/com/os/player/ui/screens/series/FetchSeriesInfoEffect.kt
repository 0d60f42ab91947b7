/*
 * Waits 500 ms, then asks the view model to fetch info for the focused series by its id; does
 * nothing when no series is focused.
 */
package com.os.player.ui.screens.series

import androidx.compose.runtime.MutableState

import com.os.player.data.models.Series
import com.os.player.ui.viewmodel.HomeViewModel

internal suspend fun FetchSeriesInfoEffect(
    focusedSeriesState: MutableState<Series?>,
    viewModel: HomeViewModel
) {
    focusedSeriesState.value?.let { series ->
        kotlinx.coroutines.delay(500)
        viewModel.fetchSeriesInfo(series.seriesId)
    }
}
