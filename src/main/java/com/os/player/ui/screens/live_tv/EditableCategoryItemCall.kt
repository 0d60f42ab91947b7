package com.os.player.ui.screens.live_tv

import androidx.compose.runtime.Composable

// Holds the arguments of one EditableCategoryItem call, to compose it later.
class EditableCategoryItemCall(
    val title: String,
    val channelCount: String,
    val scalingFactor: Float,
    val editSubMode: EditSubMode,
    val isHidden: Boolean,
    val isLocked: Boolean,
    val isSelected: Boolean,
    val isMoving: Boolean,
    val isMovingMode: Boolean,
    val index: Int,
    val onToggleHidden: () -> Unit,
    val onToggleLocked: () -> Unit,
    val onMoveUp: () -> Unit,
    val onMoveDown: () -> Unit,
    val onSelectMoving: () -> Unit,
    val onMoveSelected: () -> Unit,
    val onClick: () -> Unit,
) {
    /**
     * Same layout as EditableChannelItemCall plus index between isMovingMode and onToggleHidden. Keep that
     * position, since Booleans, callbacks and Ints swapped by type still compile.
     */
    @Composable
    operator fun invoke() = EditableCategoryItem(
        title, channelCount, scalingFactor, editSubMode, isHidden, isLocked, isSelected, isMoving, isMovingMode, index, onToggleHidden, onToggleLocked, onMoveUp, onMoveDown, onSelectMoving, onMoveSelected, onClick,
    )
}
