package com.os.player.ui.viewmodel

import com.os.player.data.models.Series

import java.util.Comparator

class SeriesNameDescComparator : Comparator<Any?> {
    /**
     * Reversed arguments give case-insensitive Z-to-A order; null names become empty and sort
     * last.
     */
    override fun compare(a: Any?, b: Any?): Int = compareValues(
        (b as Series).name?.lowercase() ?: "",
        (a as Series).name?.lowercase() ?: ""
    )
}
