package com.os.player.ui.screens.live_tv

import com.os.player.data.models.Channel

// Key provider for the indexed channel list in EditableChannelsPanel
internal class EditableChannelKey(
    private val key: (Int, Channel) -> Any,
    private val items: List<Channel>
) : (Int) -> Any {
    /**
     * The key comes from both the index and that channel. An index past the end of items throws.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
