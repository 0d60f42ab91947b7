package com.os.player.ui.viewmodel

import com.os.player.data.models.Channel

// Channels without a numeric number sort last.
class ChannelNumComparator : Comparator<Channel> {
    /**
     * Compares numerically, so "7" sorts before "12"; "abc" and null both count as Int.MAX_VALUE.
     */
    override fun compare(a: Channel, b: Channel): Int =
        compareValues(a.num?.toIntOrNull() ?: Int.MAX_VALUE, b.num?.toIntOrNull() ?: Int.MAX_VALUE)
}
