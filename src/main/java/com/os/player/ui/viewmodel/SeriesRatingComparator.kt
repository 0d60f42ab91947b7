package com.os.player.ui.viewmodel

import com.os.player.data.models.Series

import java.util.Comparator

class SeriesRatingComparator : Comparator<Any?> {
    /**
     * Highest rating first; missing or non-numeric ratings sort as 0.0.
     */
    override fun compare(a: Any?, b: Any?): Int = compareValues(
        (b as Series).rating?.toDoubleOrNull() ?: 0.0,
        (a as Series).rating?.toDoubleOrNull() ?: 0.0
    )
}
