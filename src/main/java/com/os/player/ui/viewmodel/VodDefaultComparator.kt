package com.os.player.ui.viewmodel

import com.os.player.data.models.Movie

import java.util.Comparator

class VodDefaultComparator : Comparator<Any?> {
    /**
     * Newest added first; missing or non-numeric added values count as 0.
     */
    override fun compare(a: Any?, b: Any?): Int = compareValues(
        (b as Movie).added?.toLongOrNull() ?: 0L,
        (a as Movie).added?.toLongOrNull() ?: 0L
    )
}
