package com.os.player.ui.viewmodel

import com.os.player.data.models.Movie

import java.util.Comparator

class VodNameDescComparator : Comparator<Any?> {
    /**
     * Case-insensitive Z-to-A order; null names become empty and sort last.
     */
    override fun compare(a: Any?, b: Any?): Int = compareValues(
        (b as Movie).name?.lowercase() ?: "",
        (a as Movie).name?.lowercase() ?: ""
    )
}
