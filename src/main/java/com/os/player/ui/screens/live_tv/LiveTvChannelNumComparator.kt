/*
 * Orders channels ascending by num read as an integer rather than as text, so "9" sorts before
 * "10".
 */
package com.os.player.ui.screens.live_tv

import com.os.player.data.models.Channel

internal class LiveTvChannelNumComparator : Comparator<Channel> {
        override fun compare(a: Channel, b: Channel): Int {
            // Channels without a numeric number sort last
            val aNum = a.num?.toIntOrNull() ?: Int.MAX_VALUE
            val bNum = b.num?.toIntOrNull() ?: Int.MAX_VALUE
            // Two channels that both lack a numeric number compare equal.
            return compareValues(aNum, bNum)
        }
    }
