/*
 * Stores the arguments of one series detail call, including the content lambda that receives the
 * series, and replays them through seriesDetailRecompose whenever the Compose runtime invokes it
 * with a composer and changed flag.
 */
package com.os.player.ui.screens.series

import androidx.compose.runtime.Composer
import com.os.player.data.models.Series
import com.os.player.ui.viewmodel.HomeViewModel

/**
 * Restart lambda of the series detail content: recomposes it with the captured arguments.
 */
class SeriesDetailRestart(
    val series: Series,
    val mode: SeriesDetailMode,
    val onModeChange: (SeriesDetailMode) -> Unit,
    val selectedSeason: Int?,
    val onSeasonSelected: (Int) -> Unit,
    val onBack: () -> Unit,
    val viewModel: HomeViewModel,
    val scalingFactor: Float,
    val enabled: Boolean,
    val content: Function3<Series, Composer, Int, Unit>,
    val changedMask: Int,
    val defaultMask: Int,
) : (Composer, Int) -> Unit {

    override fun invoke(composer: Composer, changed: Int) {
        // The fields are vals, so each rerun passes the same series, mode and callbacks that were
        // captured.
        seriesDetailRecompose(
            series, mode, onModeChange, selectedSeason, onSeasonSelected, onBack, viewModel,
            scalingFactor, enabled, content, changedMask, defaultMask, composer, changed
        )
    }
}
