package com.os.player.ui.viewmodel

import com.os.player.data.models.Movie

import java.util.Comparator

class VodRecentComparator : Comparator<Any?> {
    /**
     * Most recent first; compareValues ranks null lowest, so null lastWatchedAt sorts last.
     */
    override fun compare(a: Any?, b: Any?): Int =
        compareValues((b as Movie).lastWatchedAt, (a as Movie).lastWatchedAt)
}
