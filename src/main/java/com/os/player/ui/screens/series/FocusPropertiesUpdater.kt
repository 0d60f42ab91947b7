package com.os.player.ui.screens.series

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusProperties

import com.os.player.data.models.Series

/**
 * Allows focus on series items only when edit mode is off and no series is opened.
 */
internal class FocusPropertiesUpdater(
    private val isEditModeDelegate: MutableState<Boolean>,
    private val clickedSeriesDelegate: MutableState<Series?>
) : (FocusProperties) -> Unit {
    override fun invoke(it: FocusProperties) {
        // Both conditions are read each time focus is checked, so items become unfocusable once
        // edit mode starts or a series opens.
        it.canFocus = !isEditModeDelegate.value && clickedSeriesDelegate.value == null
    }
}
