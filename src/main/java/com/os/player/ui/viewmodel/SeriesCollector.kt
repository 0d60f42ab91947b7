/*
 * Pushes each emitted list of series into the view model's _allSeriesItems value, replacing the
 * previous list.
 */
package com.os.player.ui.viewmodel

import com.os.player.data.models.Series
import kotlinx.coroutines.flow.FlowCollector

internal class SeriesCollector(private val viewModel: HomeViewModel) : FlowCollector<List<Series>> {
    override suspend fun emit(value: List<Series>) {
        viewModel._allSeriesItems.value = value
    }
}
