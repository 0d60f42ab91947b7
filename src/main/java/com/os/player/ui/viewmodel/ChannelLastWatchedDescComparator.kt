/*
 * Orders channels most recently watched first; the swapped arguments reverse compareValues, so a
 * null lastWatchedAt sorts last.
 */
package com.os.player.ui.viewmodel

import com.os.player.data.models.Channel

class ChannelLastWatchedDescComparator : Comparator<Channel> {
    override fun compare(a: Channel, b: Channel): Int =
        compareValues(b.lastWatchedAt, a.lastWatchedAt)
}
