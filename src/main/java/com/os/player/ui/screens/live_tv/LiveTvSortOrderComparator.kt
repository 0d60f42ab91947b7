/*
 * Orders channels ascending by their sortOrder value, with equal values comparing as 0.
 */
package com.os.player.ui.screens.live_tv

import com.os.player.data.models.Channel

internal class LiveTvSortOrderComparator : Comparator<Channel> {
        override fun compare(a: Channel, b: Channel): Int {
            val aOrder = a.sortOrder
            val bOrder = b.sortOrder
            return compareValues(aOrder, bOrder)
        }
    }
