package com.os.player.ui.screens.series

import androidx.compose.runtime.MutableState

import com.os.player.data.models.Series

/**
 * Updates the focused series state when a series card gains focus.
 */
internal class FocusedSeriesUpdater(
    private val series: Series,
    private val focusedSeriesDelegate: MutableState<Series?>
) : (Boolean) -> Unit {
    override fun invoke(hasFocus: Boolean) {
        // Losing focus keeps the last focused series; an unchanged value is not rewritten.
        if (hasFocus && focusedSeriesDelegate.value != series) {
            focusedSeriesDelegate.value = series
        }
    }
}
