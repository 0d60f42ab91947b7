/*
 * Sorts channels by name ignoring case, Z to A; a null name counts as empty and so sorts last.
 */
package com.os.player.ui.viewmodel

import com.os.player.data.models.Channel

class ChannelNameDescComparator : Comparator<Channel> {
    override fun compare(a: Channel, b: Channel): Int =
        compareValues(b.name?.lowercase() ?: "", a.name?.lowercase() ?: "")
}
