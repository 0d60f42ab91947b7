package com.os.player.ui.viewmodel

import kotlinx.coroutines.flow.FlowCollector

/** Collector for sortOrder flow — maps position to VodsSortOrder and propagates to all sort flows */
internal class SortOrderCollector(
    private val viewModel: HomeViewModel
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // Negative or out-of-range positions fall back to DEFAULT instead of throwing.
        val order = VodsSortOrder.values().getOrElse(value) { VodsSortOrder.DEFAULT }
        // One choice applies to vod, series and live lists together.
        viewModel._vodSortOrder.value = order
        viewModel._seriesSortOrder.value = order
        viewModel._liveSortOrder.value = order
    }
}
