package com.os.player.ui.screens.live_tv

import androidx.compose.runtime.Composable

// Holds the arguments of one EditableChannelItem call, to compose it later.
class EditableChannelItemCall(
    val streamIcon: String,
    val name: String,
    val scalingFactor: Float,
    val editSubMode: EditSubMode,
    val isHidden: Boolean,
    val isFavorite: Boolean,
    val isSelected: Boolean,
    val isMoving: Boolean,
    val isMoveActive: Boolean,
    val onToggleHidden: () -> Unit,
    val onToggleFavorite: () -> Unit,
    val onMoveUp: () -> Unit,
    val onMoveDown: () -> Unit,
    val onSelectMoving: () -> Unit,
    val onMoveSelected: () -> Unit,
    val onClick: () -> Unit,
) {
    /**
     * Order must match EditableChannelItem exactly. The five Booleans and seven () -> Unit
     * callbacks are interchangeable by type, so a swap compiles and silently misroutes.
     */
    @Composable
    operator fun invoke() = EditableChannelItem(
        streamIcon, name, scalingFactor, editSubMode, isHidden, isFavorite, isSelected, isMoving, isMoveActive, onToggleHidden, onToggleFavorite, onMoveUp, onMoveDown, onSelectMoving, onMoveSelected, onClick,
    )
}
