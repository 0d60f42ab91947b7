/*
 * Requests TMDB details for the selected season, but only once both the season and the show are
 * known.
 */
package com.os.player.ui.screens.series

import androidx.compose.runtime.State
import com.os.player.data.models.TmdbTvDetail
import com.os.player.ui.viewmodel.HomeViewModel

suspend fun seriesDetailsFetchSeasonDetails(viewModel: HomeViewModel, selectedSeason: Int?, tmdbTv: State<TmdbTvDetail?>) {
  if (selectedSeason != null) {
    // While the show details are still null, nothing is fetched.
    val tv = tmdbTv.value ?: return
    viewModel.fetchTmdbSeasonDetails(tv.id.toString(), selectedSeason)
  }
}
