package com.os.player.ui.screens.search

import androidx.compose.runtime.MutableState

import com.os.player.data.models.Series

internal class SeriesClickAction(
    private val item: Any,
    private val clickedSeries: MutableState<Series?>,
) : () -> Unit {
    override fun invoke() {
        // The cast throws ClassCastException if item is not a Series.
        clickedSeries.value = (item as Series)
    }
}
