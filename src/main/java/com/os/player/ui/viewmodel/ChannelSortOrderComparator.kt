/*
 * Sorts channels by ascending sortOrder, so the smallest value comes first.
 */
package com.os.player.ui.viewmodel

import com.os.player.data.models.Channel

class ChannelSortOrderComparator : Comparator<Channel> {
    override fun compare(a: Channel, b: Channel): Int =
        compareValues(a.sortOrder, b.sortOrder)
}
