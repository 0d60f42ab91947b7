package com.os.player.ui.viewmodel

import com.os.player.data.models.Movie

import java.util.Comparator

class VodRatingComparator : Comparator<Any?> {
    /**
     * Highest rating first; missing or non-numeric ratings sort as 0.0.
     */
    override fun compare(a: Any?, b: Any?): Int = compareValues(
        (b as Movie).rating?.toDoubleOrNull() ?: 0.0,
        (a as Movie).rating?.toDoubleOrNull() ?: 0.0
    )
}
