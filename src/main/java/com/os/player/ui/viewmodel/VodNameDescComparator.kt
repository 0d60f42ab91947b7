/*
 * Orders movies by lowercased name from Z to A; a null name counts as empty and sorts last.
 */
package com.os.player.ui.viewmodel

import com.os.player.data.models.Movie

import java.util.Comparator

class VodNameDescComparator : Comparator<Movie> {
    override fun compare(a: Movie, b: Movie): Int = compareValues(
        b.name?.lowercase() ?: "",
        a.name?.lowercase() ?: ""
    )
}
