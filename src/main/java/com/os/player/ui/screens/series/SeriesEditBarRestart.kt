/*
 * Captures the title, edit state, permission flags, selected count and seven action callbacks of
 * one series edit bar call, and on each invoke by the Compose runtime passes them with both
 * changed masks and the default mask to seriesEditBarRecompose.
 */
package com.os.player.ui.screens.series

import androidx.compose.runtime.Composer

/**
 * Restart lambda of the series edit bar: recomposes it with the captured arguments.
 */
class SeriesEditBarRestart(
    val title: String,
    val scalingFactor: Float,
    val editSubMode: SeriesEditSubMode,
    val isEditMode: Boolean,
    val canHide: Boolean,
    val canLock: Boolean,
    val canMoveUp: Boolean,
    val canMoveDown: Boolean,
    val selectedCount: Int,
    val onEdit: () -> Unit,
    val onHide: () -> Unit,
    val onLock: () -> Unit,
    val onMoveUp: () -> Unit,
    val onMoveDown: () -> Unit,
    val onSave: () -> Unit,
    val onCancel: () -> Unit,
    val changedMask: Int,
    val changedMask1: Int,
    val defaultMask: Int,
) : (Composer, Int) -> Unit {

    override fun invoke(composer: Composer, changed: Int) {
        // Order is positional: the Boolean flags and the () -> Unit callbacks share types, so a
        // reorder would still compile.
        seriesEditBarRecompose(
            title, scalingFactor, editSubMode, isEditMode, canHide, canLock, canMoveUp, canMoveDown,
            selectedCount, onEdit, onHide, onLock, onMoveUp, onMoveDown, onSave, onCancel,
            changedMask, changedMask1, defaultMask, composer, changed
        )
    }
}
