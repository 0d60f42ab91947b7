package com.os.player.ui.viewmodel

import com.os.player.data.models.Series

import java.util.Comparator

class SeriesDefaultComparator : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int {
        // Reading b first sorts newest first; unparsable lastModified falls back to releaseDate,
        // then 0.
        val valA = (b as Series).lastModified?.toLongOrNull() ?: b.releaseDate?.toLongOrNull() ?: 0L
        val valB = (a as Series).lastModified?.toLongOrNull() ?: a.releaseDate?.toLongOrNull() ?: 0L
        return compareValues<Long>(valA, valB)
    }
}
