/*
 * Suspending call that asks the view model to load info by series id.
 */
package com.os.player.ui.screens.series

import com.os.player.data.models.Series
import com.os.player.ui.viewmodel.HomeViewModel

suspend fun seriesDetailsFetchSeriesInfo(viewModel: HomeViewModel, series: Series) {
  viewModel.fetchSeriesInfo(series.seriesId)
}
