/*
 * Asks the view model for a series' clean name, tagged with media type tv.
 */
package com.os.player.ui.screens.series

import com.os.player.data.models.Series
import com.os.player.ui.viewmodel.HomeViewModel

internal fun fetchSeriesCleanName(viewModel: HomeViewModel, series: Series) {
    viewModel.fetchCleanName(series.name, "tv", series.releaseDate, series.tmdbId)
}
