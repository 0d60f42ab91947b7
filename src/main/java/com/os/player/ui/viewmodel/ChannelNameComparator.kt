/*
 * Sorts channels by name ignoring case, A to Z; a null name counts as empty and so sorts first.
 */
package com.os.player.ui.viewmodel

import com.os.player.data.models.Channel

class ChannelNameComparator : Comparator<Channel> {
    override fun compare(a: Channel, b: Channel): Int =
        compareValues(a.name?.lowercase() ?: "", b.name?.lowercase() ?: "")
}
