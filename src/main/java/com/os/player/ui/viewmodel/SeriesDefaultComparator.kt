/*
 * Orders series newest first by lastModified, then releaseDate, then 0 when neither parses as a
 * Long; for example, 200 sorts before 100.
 */
package com.os.player.ui.viewmodel

import com.os.player.data.models.Series

import java.util.Comparator

class SeriesDefaultComparator : Comparator<Series> {
    override fun compare(a: Series, b: Series): Int {
        val valA = b.lastModified?.toLongOrNull() ?: b.releaseDate?.toLongOrNull() ?: 0L
        val valB = a.lastModified?.toLongOrNull() ?: a.releaseDate?.toLongOrNull() ?: 0L
        return compareValues<Long>(valA, valB)
    }
}
