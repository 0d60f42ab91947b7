package com.os.player.ui.viewmodel

import com.os.player.data.models.Series

class SeriesLastModifiedDescComparator : Comparator<Series> {
    override fun compare(a: Series, b: Series): Int {
        // Falls back to the release date when last-modified is missing or not numeric.
        val ta = a.lastModified?.toLongOrNull() ?: a.releaseDate?.toLongOrNull() ?: 0L
        val tb = b.lastModified?.toLongOrNull() ?: b.releaseDate?.toLongOrNull() ?: 0L
        // Swapped for newest first: "200" sorts before "150"; unparsable values count as 0 and
        // follow any positive value.
        return compareValues(tb, ta)
    }
}
