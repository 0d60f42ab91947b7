/*
 * Draws one editable category row for a series list, where the SeriesEditSubMode argument decides
 * what a tap on the row does and which checkbox, lock, colour and arrow elements appear. All state
 * comes in as parameters except focus, which a remembered interaction source supplies to both the
 * row's clickable and the highlight logic. A row tap calls exactly one callback, picked by mode.
 * Every dimension and the font size are multiplied by scale, so the whole row grows or shrinks
 * together.
 */
package com.os.player.ui.screens.series

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.CheckBox
import androidx.compose.material.icons.filled.CheckBoxOutlineBlank
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.os.player.R

/**
 * Default border colour when the row is neither focused nor isBackground.
 */
private val BorderWhite5 = Color.White.copy(alpha = 0.05f)

@Composable
internal fun EditableSeriesCategoryItem(
    title: String,
    scale: Float,
    mode: SeriesEditSubMode,
    isHidden: Boolean,
    isProtected: Boolean = false,
    isSelected: Boolean,
    isBackground: Boolean,
    isMoveActive: Boolean,
    editedIndex: Int,
    onHide: () -> Unit,
    onToggleProtected: () -> Unit = {},
    onMoveUp: () -> Unit,
    onMoveDown: () -> Unit,
    onStartMove: () -> Unit,
    onEndMove: () -> Unit,
    onClick: () -> Unit
) {
    // Passing this same source to clickable lets the row read its own focus state.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    val isActiveHighlight = isSelected || isFocused

    // The first matching branch wins, so isBackground hides both the red hidden tint and the focus
    // colour; with isBackground and isFocused both true the background is blue at 0.25 alpha, yet
    // the border stays white and 2dp because the border check tests isFocused first.
    val itemBackground = when {
        isBackground -> Modifier.background(PrimaryBlue.copy(alpha = 0.25f))
        isHidden && mode == SeriesEditSubMode.HIDE_CATEGORY -> Modifier.background(Color.Red.copy(alpha = 0.15f))
        isFocused -> Modifier.background(Color(0xFF2A3D5C))
        isActiveHighlight -> Modifier.background(Color(0xFF1E2A3A))
        else -> Modifier.background(
            Brush.verticalGradient(listOf(Color(0xFF16213E), Color(0xFF0F1923), Color(0xFF0A0A0F)))
        )
    }

    // The strip is always drawn; it is only made invisible when the row is neither selected nor
    // focused.
    val indicatorColor = if (isActiveHighlight) PrimaryBlue else Color.Transparent

    // The row's click action depends on the current edit sub-mode
    val onItemClick = when (mode) {
        SeriesEditSubMode.HIDE_CATEGORY -> onHide
        SeriesEditSubMode.LOCK_CATEGORY -> onToggleProtected
        // The row tap starts a move while isMoveActive is false and ends it while true, so the
        // caller must flip isMoveActive between taps for the second tap to reach onEndMove.
        SeriesEditSubMode.MOVE_CATEGORY -> if (isMoveActive) onEndMove else onStartMove
        else -> onClick
    }

    Row(
        Modifier
            .fillMaxWidth()
            .then(itemBackground)
            .border(
                width = if (isFocused) 2.dp else 1.dp,
                color = when {
                    isFocused -> Color.White
                    isBackground -> PrimaryBlue.copy(alpha = 0.5f)
                    else -> BorderWhite5
                }
            )
            .then(
                Modifier.drawBehind {
                    // A left-edge bar spanning the full row height, 3dp times scale wide; at scale
                    // 1.5 that is 4.5dp.
                    drawRect(
                        color = indicatorColor,
                        size = Size(3.dp.toPx() * scale, size.height)
                    )
                }
            )
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onItemClick
            )
            .padding(12.dp * scale),
        Arrangement.SpaceBetween,
        Alignment.CenterVertically
    ) {
        // The checkbox appears only in hide mode, checked and red when the category is hidden.
        if (mode == SeriesEditSubMode.HIDE_CATEGORY) {
            Icon(
                if (isHidden) Icons.Default.CheckBox else Icons.Default.CheckBoxOutlineBlank,
                null,
                modifier = Modifier.size(16.dp * scale),
                tint = if (isHidden) Color.Red else Color.White.copy(alpha = 0.5f)
            )
            Spacer(Modifier.width(8.dp * scale))
        }

        // Protected rows show a lock in every mode, not just lock mode, so outside lock mode this
        // icon is always the closed lock.
        if (mode == SeriesEditSubMode.LOCK_CATEGORY || isProtected) {
            Icon(
                imageVector = if (isProtected) Icons.Default.Lock else Icons.Default.LockOpen,
                contentDescription = null,
                modifier = Modifier.size(16.dp * scale),
                tint = if (isProtected) Color(0xFFF39C12) else Color.White.copy(alpha = 0.5f)
            )
            Spacer(Modifier.width(8.dp * scale))
        }

        // Weight 1 lets the title take the leftover width, pushing the move buttons to the right
        // edge and ellipsizing long titles; font size is 14 times scale, so 16.8sp at scale 1.2.
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = when {
                // The grey and orange title colours apply only in their own sub-modes; in other
                // modes the title stays white.
                isHidden && mode == SeriesEditSubMode.HIDE_CATEGORY -> Color.Gray
                isProtected && mode == SeriesEditSubMode.LOCK_CATEGORY -> Color(0xFFF39C12).copy(alpha = 0.8f)
                else -> Color.White
            },
            fontSize = (14 * scale).sp,
            fontWeight = if (isActiveHighlight) FontWeight.Medium else FontWeight.Light,
            letterSpacing = 1.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )

        // The arrow buttons have their own clickables, so tapping one calls onMoveUp or onMoveDown
        // instead of the row's start or end move action.
        if (mode == SeriesEditSubMode.MOVE_CATEGORY) {
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp * scale), verticalAlignment = Alignment.Top) {
                Box(
                    modifier = Modifier
                        .size(24.dp * scale)
                        .clip(CircleShape)
                        .background(Color.White.copy(alpha = 0.1f))
                        .clickable(onClick = onMoveUp),
                    contentAlignment = Alignment.Center
                ) {
                    // The arrow tint turns to the accent blue while the row is isBackground.
                    Icon(
                        Icons.Default.ArrowUpward, 
                        stringResource(R.string.up), 
                        modifier = Modifier.size(14.dp * scale),
                        tint = if (isBackground) PrimaryBlue else Color.White.copy(alpha = 0.7f)
                    )
                }
                Box(
                    modifier = Modifier
                        .size(24.dp * scale)
                        .clip(CircleShape)
                        .background(Color.White.copy(alpha = 0.1f))
                        .clickable(onClick = onMoveDown),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        Icons.Default.ArrowDownward, 
                        stringResource(R.string.down), 
                        modifier = Modifier.size(14.dp * scale),
                        tint = if (isBackground) PrimaryBlue else Color.White.copy(alpha = 0.7f)
                    )
                }
            }
        }
    }
}
