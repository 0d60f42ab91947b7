/*
 * Handles a series being chosen, branching on the currently selected category id. For the "recent"
 * category it launches an EpisodePlaybackLauncher coroutine in the given scope and hands over
 * every shared playback, dialog and detail state. For any other category it resets the season and
 * detail mode and records the series as clicked. Instances are used as plain () -> Unit callbacks,
 * and each captures one series.
 */
package com.os.player.ui.screens.series

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.os.player.data.models.Series
import com.os.player.ui.viewmodel.HomeViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Series select: recent category -> play; else show details. */
internal class SeriesClickAction(
    private val series: Series,
    private val coroutineScope: CoroutineScope,
    private val selectedCategoryId: State<String?>,
    private val viewModel: HomeViewModel,
    private val context: Context,
    private val clickedSeries: MutableState<Series?>,
    private val skipDetailsPanel: MutableState<Boolean>,
    private val currentEpisodeId: MutableState<String?>,
    private val currentEpisodeTitle: MutableState<String?>,
    private val currentEpisodeSeasonNumber: MutableIntState,
    private val selectedSeason: MutableState<Int?>,
    private val episodeStartPosition: MutableLongState,
    private val pendingPlaybackUrl: MutableState<String?>,
    private val showSeriesContinueDialog: MutableState<Boolean>,
    private val episodePlaybackUrl: MutableState<String?>,
    private val detailMode: MutableState<SeriesDetailMode>
) : () -> Unit {

    override fun invoke() {
        // Logs the series name and the current category id under the SeriesScreen tag on every
        // click.
        Log.d("SeriesScreen", "SERI_TIKLANDI: ${series.name}, category=${selectedCategoryId.value}")
        // Only the exact id "recent" takes the launch path. A null id or any other category goes
        // to the else branch.
        if (selectedCategoryId.value == "recent") {
            // launch returns at once and the launcher runs asynchronously, so its state changes
            // land after invoke has returned.
            coroutineScope.launch(block = EpisodePlaybackLauncher(
                viewModel, series, context,
                clickedSeries, skipDetailsPanel, currentEpisodeId, currentEpisodeTitle,
                currentEpisodeSeasonNumber, selectedSeason, episodeStartPosition,
                pendingPlaybackUrl, showSeriesContinueDialog, episodePlaybackUrl, detailMode
            ))
        } else {
            // Clearing the season first means no season carried over from an earlier series stays
            // selected.
            selectedSeason.value = null
            detailMode.value = SeriesDetailMode.MAIN_INFO
            // This is set last, after the season and mode are reset, so the new series appears
            // alongside freshly reset detail state.
            clickedSeries.value = series
        }
    }
}
