/*
 * Orders movies by added parsed as a Long, largest first; null or non-numeric values count as 0.
 */
package com.os.player.ui.viewmodel

import com.os.player.data.models.Movie

import java.util.Comparator

class VodDefaultComparator : Comparator<Movie> {
    override fun compare(a: Movie, b: Movie): Int = compareValues(
        b.added?.toLongOrNull() ?: 0L,
        a.added?.toLongOrNull() ?: 0L
    )
}
