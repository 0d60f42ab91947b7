/*
 * Renders one row of the editable channel list. It derives the row's hidden, moving, selected and
 * favorite flags from state shared by all rows. It binds each edit callback to this row's channel
 * or index, then hands everything to EditableChannelItem.
 */
package com.os.player.ui.screens.live_tv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import com.os.player.R
import com.os.player.data.models.Channel

// Item content for the editable (indexed) channel list in EditableChannelsPanel
internal class EditableChannelIndexedItem(
    private val items: List<Channel>,
    private val hiddenChannelIds: Set<String>,
    private val movingChannelIndex: Int,
    private val selectedChannel: Channel?,
    private val scalingFactor: Float,
    private val editSubMode: EditSubMode,
    private val onToggleChannelHidden: (Channel) -> Unit,
    private val onToggleChannelFavorite: (Channel) -> Unit,
    private val onMoveChannelUp: (Int) -> Unit,
    private val onMoveChannelDown: (Int) -> Unit,
    private val onSelectMovingChannel: (Int) -> Unit,
    private val onMoveSelectedChannel: (Int) -> Unit,
    private val onChannelClick: (Channel) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val channel = items[index]
        // hiddenChannelIds holds string IDs, so streamId is converted before lookup; for example,
        // streamId 42 matches the entry "42".
        val isHidden = hiddenChannelIds.contains(channel.streamId.toString())
        // A negative movingChannelIndex means no move is in progress. For example, -1 makes
        // isMoveActive false on every row, while 3 marks row 3 as moving and every row as
        // move-active.
        val isMoving = movingChannelIndex == index
        val isMoveActive = movingChannelIndex >= 0
        val isSelected = selectedChannel?.streamId == channel.streamId
        val streamIcon = channel.streamIcon
        val name = channel.name ?: stringResource(R.string.channel_label)
        val isFavorite = channel.isFavorite
        
        // Memoize lambdas to avoid re-allocations
        val toggleHidden = remember(onToggleChannelHidden, channel) {
            { onToggleChannelHidden(channel) }
        }
        val toggleFav = remember(onToggleChannelFavorite, channel) {
            ToggleChannelFavoriteAction(onToggleChannelFavorite, channel)
        }
        // The move actions are keyed on index rather than channel because they pass the list
        // position. When a row lands at a new index, a new action is built with that index.
        val moveUp = remember(onMoveChannelUp, index) {
            MoveChannelUpAction(onMoveChannelUp, index)
        }
        val moveDown = remember(onMoveChannelDown, index) {
            MoveChannelDownAction(onMoveChannelDown, index)
        }
        val selectMove = remember(onSelectMovingChannel, index) {
            SelectMovingChannelAction(onSelectMovingChannel, index)
        }
        val moveSelected = remember(onMoveSelectedChannel, index) {
            MoveSelectedChannelAction(onMoveSelectedChannel, index)
        }
        // Keyed on the channel, so a row that shows a different channel at the same index gets a
        // new click action.
        val channelClick = remember(onChannelClick, channel) {
            ChannelClickAction(onChannelClick, channel)
        }
        
        EditableChannelItem(streamIcon, name, scalingFactor, editSubMode, isHidden, isFavorite, isSelected, isMoving, isMoveActive,
            toggleHidden, toggleFav, moveUp, moveDown, selectMove, moveSelected, channelClick)
    }
}
