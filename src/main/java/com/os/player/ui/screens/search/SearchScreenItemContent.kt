/*
 * Draws one search grid cell by looking up the item at the given index and choosing a
 * SearchResultCard by the item's runtime type. Movie and Series cards pass their item to a click
 * action together with the matching clicked state. Channel cards also get the coroutine scope, the
 * view model, the live-player focus requester and all of the playback states. The caller owns
 * these MutableStates and every cell shares them, so a single click can change what the enclosing
 * screen shows.
 */
package com.os.player.ui.screens.search

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import com.os.player.R
import com.os.player.data.models.Channel
import com.os.player.data.models.Movie
import com.os.player.data.models.Series
import com.os.player.ui.viewmodel.HomeViewModel
import kotlinx.coroutines.CoroutineScope

//  Grid item renderer — Movie / Series / Channel
class SearchScreenItemContent(
    private val items: List<Any?>,
    private val scalingFactor: Float,
    private val clickedMovie: MutableState<Movie?>,
    private val clickedSeries: MutableState<Series?>,
    private val coroutineScope: CoroutineScope,
    private val homeViewModel: HomeViewModel,
    private val livePlayerFocusRequester: FocusRequester,
    private val playbackUrl: MutableState<String?>,
    private val playbackTitle: MutableState<String>,
    private val playbackPoster: MutableState<String>,
    private val playbackIsSeries: MutableState<Boolean>,
    private val playbackIsLiveTv: MutableState<Boolean>,
    private val playbackChannel: MutableState<Channel?>,
    private val showLiveInfoBar: MutableState<Boolean>,
    private val playedResultFocusRequester: FocusRequester
) {
    /**
     * Because this is an operator invoke, an instance can be called like a function with the grid
     * item scope and an index.
     */
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // The index must fall within items, or the list lookup throws.
        val item = items[index]
        // A null entry, or any other type, reaches else and renders nothing.
        when (item) {
            is Movie -> {
                SearchResultCard(
                item.name ?: "", item.streamIcon, scalingFactor,
                false, R.drawable.poster_placeholder,
                    onClick = MovieClickAction(item, clickedMovie)
                )
            }
            is Series -> {
                // Series cards take their image from cover, while movies and channels use
                // streamIcon.
                SearchResultCard(
                item.name ?: "", item.cover, scalingFactor,
                false, R.drawable.poster_placeholder,
                    onClick = SeriesClickAction(item, clickedSeries)
                )
            }
            is Channel -> {
                // Only channels pass true and the kanal_logo placeholder; their click also
                // receives every playback state.
                SearchResultCard(
                item.name ?: "", item.streamIcon, scalingFactor,
                true, R.drawable.kanal_logo,
                    // The channel playing takes the focus back when its player closes.
                    modifier = if (item.streamId == playbackChannel.value?.streamId) Modifier.focusRequester(playedResultFocusRequester) else Modifier,
                    onClick = LiveChannelClickAction(coroutineScope, homeViewModel, item, livePlayerFocusRequester, playbackUrl, playbackTitle, playbackPoster, playbackIsSeries, playbackIsLiveTv, playbackChannel, showLiveInfoBar)
                )
            }
            else -> {}
        }
    }
}
