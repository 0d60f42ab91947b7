/*
 * Turns the latest values of the seven combined flows into one channel list and emits it. Each
 * slot is cast to a fixed type by position, so the slot order must match the flow order given to
 * LiveStreamsCombineFlow, or a cast throws ClassCastException. The steps run in order: hidden
 * filter, category filter, name search, then sort.
 */
package com.os.player.ui.viewmodel

import com.os.player.data.models.Channel
import kotlinx.coroutines.flow.FlowCollector

internal class LiveStreamsCombineTransform : suspend (FlowCollector<List<Channel>>, Array<Any?>) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(collector: FlowCollector<List<Channel>>, values: Array<Any?>) {
        val allChannels = values[0] as List<Channel>
        val categoryId = values[1] as String?
        val query = values[2] as String
        val sortOrder = values[3] as VodsSortOrder
        val validCatIds = values[4] as Set<String>
        val showHidden = values[5] as Boolean
        val maxRecent = values[6] as Int

        // A hidden channel stays when showHidden is true or its category is in validCatIds; a
        // channel that is not hidden always stays.
        var filtered = allChannels.filter { channel ->
            showHidden || !channel.isHidden || channel.categoryId in validCatIds
        }

        if (categoryId != null) {
            // "recent" keeps only watched channels, sorts them with
            // ChannelLastWatchedDescComparator and cuts them to maxRecent, so 30 watched channels
            // with maxRecent 10 leave 10; any other id matches whole or by one comma-separated
            // entry.
            filtered = when (categoryId) {
                "fav" -> filtered.filter { channel -> channel.isFavorite }
                "recent" -> filtered
                    .filter { channel -> channel.lastWatchedAt != null }
                    .sortedWith(ChannelLastWatchedDescComparator())
                    .take(maxRecent)
                else -> filtered.filter { channel ->
                    // A channel may list several comma-separated categories
                    channel.categoryId == categoryId ||
                        channel.categoryId?.split(",")?.any { it.trim() == categoryId.trim() } == true
                }
            }
        }

        // The match is a case-insensitive substring test, and a channel with a null name never
        // matches a non-empty query.
        if (query.isNotEmpty()) {
            filtered = filtered.filter { channel ->
                channel.name?.contains(query, true) == true
            }
        }

        filtered = when (sortOrder) {
            VodsSortOrder.DEFAULT -> when {
                categoryId == "recent" -> filtered
                // A single nonzero sortOrder switches the whole list to ChannelSortOrderComparator.
                filtered.any { channel -> channel.sortOrder != 0 } -> filtered.sortedWith(ChannelSortOrderComparator())
                else -> filtered.sortedWith(ChannelNumComparator())
            }
            // Both of these keep the order left by the filters above.
            VodsSortOrder.RECENT, VodsSortOrder.RATING -> filtered
            VodsSortOrder.NAME_AZ -> filtered.sortedWith(ChannelNameComparator())
            VodsSortOrder.NAME_ZA -> filtered.sortedWith(ChannelNameDescComparator())
        }

        collector.emit(filtered)
    }
}
