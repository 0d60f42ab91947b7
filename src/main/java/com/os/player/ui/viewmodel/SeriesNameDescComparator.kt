/*
 * Orders series by lowercased name from Z to A; a null name counts as empty, so it sorts last.
 */
package com.os.player.ui.viewmodel

import com.os.player.data.models.Series

import java.util.Comparator

class SeriesNameDescComparator : Comparator<Series> {
    override fun compare(a: Series, b: Series): Int = compareValues(
        b.name?.lowercase() ?: "",
        a.name?.lowercase() ?: ""
    )
}
