/*
 * Orders movies by rating parsed as a Double, highest first; missing or non-numeric ratings count
 * as 0.0.
 */
package com.os.player.ui.viewmodel

import com.os.player.data.models.Movie

import java.util.Comparator

class VodRatingComparator : Comparator<Movie> {
    override fun compare(a: Movie, b: Movie): Int = compareValues(
        b.rating?.toDoubleOrNull() ?: 0.0,
        a.rating?.toDoubleOrNull() ?: 0.0
    )
}
