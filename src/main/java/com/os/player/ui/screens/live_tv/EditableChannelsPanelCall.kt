package com.os.player.ui.screens.live_tv

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import com.os.player.data.models.Channel

// Holds the arguments of one EditableChannelsPanel call, to compose it later.
class EditableChannelsPanelCall(
    val modifier: Modifier,
    val title: String,
    val channels: List<Channel>,
    val selectedChannel: Channel?,
    val scalingFactor: Float,
    val activeChannelFocusRequester: FocusRequester,
    val searchFocusRequester: FocusRequester,
    val sortFocusRequester: FocusRequester,
    val onSearchClick: () -> Unit,
    val onSortClick: () -> Unit,
    val onChannelClick: (Channel) -> Unit,
    val isEditMode: Boolean,
    val editSubMode: EditSubMode,
    val hiddenChannelIds: Set<String>,
    val movingChannelIndex: Int,
    val onToggleChannelHidden: (Channel) -> Unit,
    val onToggleChannelFavorite: (Channel) -> Unit,
    val onMoveChannelUp: (Int) -> Unit,
    val onMoveChannelDown: (Int) -> Unit,
    val onSelectMovingChannel: (Int) -> Unit,
    val onMoveSelectedChannel: (Int) -> Unit,
) {
    /**
     * Order must match EditableChannelsPanel. Three FocusRequesters and nine callbacks (two
     * () -> Unit, three (Channel) -> Unit, four (Int) -> Unit) share types, so a swap compiles but
     * misroutes. selectedChannel is the only nullable argument and is passed through as is.
     */
    @Composable
    operator fun invoke() = EditableChannelsPanel(
        modifier, title, channels, selectedChannel, scalingFactor, activeChannelFocusRequester, searchFocusRequester, sortFocusRequester, onSearchClick, onSortClick, onChannelClick, isEditMode, editSubMode, hiddenChannelIds, movingChannelIndex, onToggleChannelHidden, onToggleChannelFavorite, onMoveChannelUp, onMoveChannelDown, onSelectMovingChannel, onMoveSelectedChannel,
    )
}
