/*
 * Suspend callback that asks HomeViewModel to fetch VOD info for the movie held in clickedMovie,
 * passing its stream id as a string.
 */
package com.os.player.ui.screens.search

import androidx.compose.runtime.MutableState
import com.os.player.data.models.Movie
import com.os.player.ui.viewmodel.HomeViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Fetch VOD info for the clicked movie in background
 */
internal class SearchScreenFetchVodInfo(private val clickedMovie: MutableState<Movie?>, private val homeViewModel: HomeViewModel) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The state is read when the callback runs, and a null movie fetches nothing.
        clickedMovie.value?.let {
            homeViewModel.fetchVodInfo(
                it.streamId.toString()
            )
        }
    }
}
