/*
 * Orders series by rating parsed as a Double, highest first; missing or non-numeric ratings count
 * as 0.0.
 */
package com.os.player.ui.viewmodel

import com.os.player.data.models.Series

import java.util.Comparator

class SeriesRatingComparator : Comparator<Series> {
    override fun compare(a: Series, b: Series): Int = compareValues(
        b.rating?.toDoubleOrNull() ?: 0.0,
        a.rating?.toDoubleOrNull() ?: 0.0
    )
}
