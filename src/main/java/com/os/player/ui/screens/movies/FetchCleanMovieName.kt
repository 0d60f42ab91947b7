package com.os.player.ui.screens.movies

import com.os.player.data.models.Movie
import com.os.player.ui.viewmodel.HomeViewModel

/**
 * Requests the cleaned-up name for the movie shown on a grid card.
 */
internal fun fetchCleanMovieName(viewModel: HomeViewModel, m: Movie): Unit {
    // Sends the name with date and tmdbId; the type is always "movie".
    viewModel.fetchCleanName(m.name, "movie", m.date, m.tmdbId)
}
