/*
 * Orders movies by lowercased name from A to Z; a null name counts as empty and sorts first.
 */
package com.os.player.ui.viewmodel

import com.os.player.data.models.Movie

import java.util.Comparator

class VodNameAscComparator : Comparator<Movie> {
    override fun compare(a: Movie, b: Movie): Int = compareValues(
        a.name?.lowercase() ?: "",
        b.name?.lowercase() ?: ""
    )
}
