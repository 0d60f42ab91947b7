/*
 * Orders series most recently watched first; a null lastWatchedAt sorts last.
 */
package com.os.player.ui.viewmodel

import com.os.player.data.models.Series

class SeriesLastWatchedDescComparator : Comparator<Series> {
    override fun compare(a: Series, b: Series): Int =
        compareValues(b.lastWatchedAt, a.lastWatchedAt)
}
