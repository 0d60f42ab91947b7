package com.os.player.ui.viewmodel

import com.os.player.data.models.Movie

import java.util.Comparator

class VodNameAscComparator : Comparator<Any?> {
    /**
     * Ascending and case-insensitive; null names become empty and sort first.
     */
    override fun compare(a: Any?, b: Any?): Int = compareValues(
        (a as Movie).name?.lowercase() ?: "",
        (b as Movie).name?.lowercase() ?: ""
    )
}
