/*
 * Renders one row of a lazy channel list by index. It looks up the channel, marks the row selected
 * when its streamId equals the selected channel's, and passes display values and a click callback
 * to ChannelItem.
 */
package com.os.player.ui.screens.live_tv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource

import com.os.player.R
import com.os.player.data.models.Channel

// Item content for the plain channel list in EditableChannelsPanel
internal class ChannelItemContent(
    private val items: List<Channel>,
    private val selectedChannel: Channel?,
    private val scalingFactor: Float,
    private val activeChannelFocusRequester: FocusRequester,
    private val onChannelClick: (Channel) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val channel = items[index]
        // When selectedChannel is null, the comparison is false for every row, so no row is
        // selected.
        val isSelected = selectedChannel?.streamId == channel.streamId
        
        val streamIcon = channel.streamIcon
        val name = channel.name ?: stringResource(R.string.channel_label)
        val isFavorite = channel.isFavorite
        // Only the selected row gets the shared focus requester, and the other rows get null.
        val focusRequester = if (isSelected) activeChannelFocusRequester else null
        // Keyed on the callback and the channel, so the same ChannelRowClick is reused across
        // recompositions until either of them changes.
        val onClick = remember(onChannelClick, channel) {
            ChannelRowClick(onChannelClick, channel)
        }
        ChannelItem(streamIcon, name, isFavorite, isSelected, scalingFactor, focusRequester, onClick)
    }
}
