/*
 * Click callback that stores the tapped series in a shared state for whoever observes it.
 */
package com.os.player.ui.screens.search

import androidx.compose.runtime.MutableState

import com.os.player.data.models.Series

internal class SeriesClickAction(
    private val series: Series,
    private val clickedSeries: MutableState<Series?>,
) : () -> Unit {
    override fun invoke() {
        clickedSeries.value = series
    }
}
