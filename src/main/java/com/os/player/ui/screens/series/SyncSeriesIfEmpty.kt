/*
 * Starts an on-demand series sync only when no series categories are loaded yet.
 */
package com.os.player.ui.screens.series

import androidx.compose.runtime.State
import com.os.player.data.models.Category
import com.os.player.ui.viewmodel.HomeViewModel

suspend fun syncSeriesIfEmpty(vm: HomeViewModel, seriesCategories: State<List<Category>>) {
    if (seriesCategories.value.isEmpty()) {
        vm.syncSeriesOnDemand()
    }
}
