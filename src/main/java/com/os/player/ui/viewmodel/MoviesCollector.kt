/*
 * Pushes each emitted list of movies into the view model's _allVodStreams value, replacing the
 * previous list.
 */
package com.os.player.ui.viewmodel

import com.os.player.data.models.Movie
import kotlinx.coroutines.flow.FlowCollector

internal class MoviesCollector(private val viewModel: HomeViewModel) : FlowCollector<List<Movie>> {
    override suspend fun emit(value: List<Movie>) {
        viewModel._allVodStreams.value = value
    }
}
