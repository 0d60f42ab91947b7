/*
 * Orders movies by lastWatchedAt, latest first; movies with a null lastWatchedAt sort after all
 * others.
 */
package com.os.player.ui.viewmodel

import com.os.player.data.models.Movie

import java.util.Comparator

class VodRecentComparator : Comparator<Movie> {
    override fun compare(a: Movie, b: Movie): Int =
        compareValues(b.lastWatchedAt, a.lastWatchedAt)
}
