/*
 * The rows of the live TV screen: category and channel rows, in normal and edit mode, the EPG row
 * and the pill button, all built on one focusable row shape.
 */
package com.os.player.ui.screens.live_tv

import android.util.Base64
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.os.player.R
import com.os.player.data.models.EpgEntry

/**
 * Internal, so other files of the package share them: the screen background, the accent used by
 * every focused row and pill, and the idle pill fill.
 */
internal val LiveBg = Color(0xFF0A0A0F)
internal val LiveAccent = Color(0xFF4A6FA5)
internal val LiveIdle = Color.White.copy(alpha = 0.1f)
/**
 * Background of the selected row; the focus accent replaces it while the row is focused.
 */
private val RowSelected = Color.White.copy(alpha = 0.12f)
/**
 * Background of the row picked for moving; it wins over the selected background.
 */
private val RowMoving = Color(0xFFB26A00)
/**
 * Tint of the favourite heart in both kinds of channel row.
 */
private val FavoriteRed = Color(0xFFE53935)

/** One focusable, clickable row; the focused row shows the accent colour over [background]. */
@Composable
private fun LiveRow(
    background: Color,
    scalingFactor: Float,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable RowScope.() -> Unit
) {
    // Focus is read from the clickable's interaction source; indication is null, so the accent
    // fill is the only focus cue.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    // Modifier order matters here. The first vertical padding sits outside the clip and the fill,
    // leaving an uncoloured gap of 2 scaled dp between rows, while the last padding lies inside
    // the coloured area.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = (2 * scalingFactor).dp)
            .clip(RoundedCornerShape((8 * scalingFactor).dp))
            .background(if (isFocused) LiveAccent else background)
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick)
            .padding(horizontal = (12 * scalingFactor).dp, vertical = (10 * scalingFactor).dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy((8 * scalingFactor).dp),
        content = content
    )
}

/**
 * The RowScope receiver is needed for weight(1f), which lets the title take the free width and
 * keeps icons and counts at the right end; a long title ends in an ellipsis on one line.
 */
@Composable
private fun RowScope.RowTitle(text: String, scalingFactor: Float, dimmed: Boolean = false) {
    Text(
        text = text,
        color = Color.White.copy(alpha = if (dimmed) 0.4f else 1f),
        fontSize = (14 * scalingFactor).sp,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        modifier = Modifier.weight(1f)
    )
}

@Composable
private fun RowIcon(icon: ImageVector, scalingFactor: Float, tint: Color = Color.White) {
    Icon(icon, contentDescription = null, tint = tint, modifier = Modifier.size((16 * scalingFactor).dp))
}

/**
 * The same drawable fills in while the image loads and when it fails to load.
 */
@Composable
private fun ChannelLogo(streamIcon: String?, scalingFactor: Float) {
    AsyncImage(
        model = streamIcon,
        contentDescription = null,
        placeholder = painterResource(R.drawable.kanal_logo),
        error = painterResource(R.drawable.kanal_logo),
        modifier = Modifier.size((32 * scalingFactor).dp)
    )
}

/** While the row is the one being moved, Up and Down move it instead of the focus. */
private fun Modifier.moveKeys(isMoving: Boolean, onMoveUp: () -> Unit, onMoveDown: () -> Unit) =
    onPreviewKeyEvent { event ->
        if (!isMoving || event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
        // Only key-down is handled, so one press moves the row one step. Returning true stops the
        // preview event before focus navigation sees it. Every other key, and every key on a row
        // that is not moving, returns false and passes on.
        when (event.key) {
            Key.DirectionUp -> { onMoveUp(); true }
            Key.DirectionDown -> { onMoveDown(); true }
            else -> false
        }
    }

/**
 * isLocked defaults to false, so callers without lock data get no lock icon.
 */
@Composable
fun CategoryItem(
    name: String,
    count: String,
    isSelected: Boolean,
    isLocked: Boolean = false,
    scalingFactor: Float,
    onClick: () -> Unit
) {
    // Selection changes only the background; the lock icon and the count follow the title.
    LiveRow(if (isSelected) RowSelected else Color.Transparent, scalingFactor, onClick) {
        RowTitle(name, scalingFactor)
        if (isLocked) RowIcon(Icons.Default.Lock, scalingFactor)
        Text(count, color = Color.White.copy(alpha = 0.6f), fontSize = (12 * scalingFactor).sp)
    }
}

/** A click does what the edit sub-mode says: hide, lock, pick or drop for moving, else open. */
@Composable
fun EditableCategoryItem(
    title: String,
    channelCount: String,
    scalingFactor: Float,
    editSubMode: EditSubMode,
    isHidden: Boolean,
    isLocked: Boolean,
    isSelected: Boolean,
    isMoving: Boolean,
    isMovingMode: Boolean,
    index: Int,
    onToggleHidden: () -> Unit,
    onToggleLocked: () -> Unit,
    onMoveUp: () -> Unit,
    onMoveDown: () -> Unit,
    onSelectMoving: () -> Unit,
    onMoveSelected: () -> Unit,
    onClick: () -> Unit
) {
    // Background precedence: moving, then selected, then transparent.
    LiveRow(
        background = if (isMoving) RowMoving else if (isSelected) RowSelected else Color.Transparent,
        scalingFactor = scalingFactor,
        onClick = when (editSubMode) {
            EditSubMode.HIDE_CATEGORY -> onToggleHidden
            EditSubMode.LOCK_CATEGORY -> onToggleLocked
            // In the move sub-mode, a first click picks this row, and a click while a move is
            // under way drops the picked row here.
            EditSubMode.MOVE_CATEGORY -> if (isMovingMode) onMoveSelected else onSelectMoving
            else -> onClick
        },
        modifier = Modifier.moveKeys(isMoving, onMoveUp, onMoveDown)
    ) {
        // The shown number is one-based, so index 0 reads "1. " plus the title. Hidden categories
        // stay listed but are dimmed to 0.4 alpha.
        RowTitle("${index + 1}. $title", scalingFactor, dimmed = isHidden)
        if (isHidden) RowIcon(Icons.Default.VisibilityOff, scalingFactor)
        if (isLocked) RowIcon(Icons.Default.Lock, scalingFactor)
        Text(channelCount, color = Color.White.copy(alpha = 0.6f), fontSize = (12 * scalingFactor).sp)
    }
}

@Composable
fun ChannelItem(
    streamIcon: String?,
    name: String,
    isFavorite: Boolean,
    isSelected: Boolean,
    scalingFactor: Float,
    focusRequester: FocusRequester?,
    onClick: () -> Unit
) {
    // The positional arguments follow LiveRow's order: background, scalingFactor, onClick,
    // modifier.
    LiveRow(
        if (isSelected) RowSelected else Color.Transparent,
        scalingFactor,
        onClick,
        if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier
    ) {
        ChannelLogo(streamIcon, scalingFactor)
        RowTitle(name, scalingFactor)
        if (isFavorite) RowIcon(Icons.Default.Favorite, scalingFactor, FavoriteRed)
    }
}

/** A click does what the edit sub-mode says: hide, favourite, pick or drop for moving, else play. */
@Composable
fun EditableChannelItem(
    streamIcon: String?,
    name: String,
    scalingFactor: Float,
    editSubMode: EditSubMode,
    isHidden: Boolean,
    isFavorite: Boolean,
    isSelected: Boolean,
    isMoving: Boolean,
    isMoveActive: Boolean,
    onToggleHidden: () -> Unit,
    onToggleFavorite: () -> Unit,
    onMoveUp: () -> Unit,
    onMoveDown: () -> Unit,
    onSelectMoving: () -> Unit,
    onMoveSelected: () -> Unit,
    onClick: () -> Unit
) {
    // Same background precedence and move keys as EditableCategoryItem; here isMoveActive chooses
    // between picking and dropping.
    LiveRow(
        background = if (isMoving) RowMoving else if (isSelected) RowSelected else Color.Transparent,
        scalingFactor = scalingFactor,
        onClick = when (editSubMode) {
            EditSubMode.HIDE_CHANNEL -> onToggleHidden
            EditSubMode.FAVORITE_CHANNEL -> onToggleFavorite
            EditSubMode.MOVE_CHANNEL -> if (isMoveActive) onMoveSelected else onSelectMoving
            else -> onClick
        },
        modifier = Modifier.moveKeys(isMoving, onMoveUp, onMoveDown)
    ) {
        ChannelLogo(streamIcon, scalingFactor)
        // Hidden channels stay in the list, dimmed and marked with the hidden icon.
        RowTitle(name, scalingFactor, dimmed = isHidden)
        if (isHidden) RowIcon(Icons.Default.VisibilityOff, scalingFactor)
        if (isFavorite) RowIcon(Icons.Default.Favorite, scalingFactor, FavoriteRed)
    }
}

/** EPG texts come base64-encoded (Xtream); anything else is shown as it is. */
internal fun epgText(value: String?): String =
    value?.let { runCatching { String(Base64.decode(it, Base64.DEFAULT)) }.getOrDefault(it) }.orEmpty()

/** "HH:mm - HH:mm" from the entry's "yyyy-MM-dd HH:mm:ss" start and end. */
internal fun epgTime(entry: EpgEntry): String =
    listOfNotNull(entry.start, entry.end).joinToString(" - ") { it.substringAfter(' ').take(5) }

/**
 * The time line, the title and an optional description are stacked, with no focus or click
 * handling.
 */
@Composable
fun EpgRow(entry: EpgEntry, scalingFactor: Float) {
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = (6 * scalingFactor).dp)) {
        // epgTime keeps the first five characters after the first space of each bound, so a part
        // "20:00:00" after the space shows as "20:00". A missing bound is left out, and with both
        // missing the line is empty.
        Text(epgTime(entry), color = LiveAccent, fontSize = (12 * scalingFactor).sp)
        // epgText returns the text as given when base64 decoding fails, and an empty string for
        // null.
        Text(epgText(entry.title), color = Color.White, fontSize = (14 * scalingFactor).sp, fontWeight = FontWeight.Bold)
        val description = epgText(entry.description)
        // A blank or missing description, after decoding, leaves no line at all; any other
        // description is cut to at most two lines.
        if (description.isNotBlank()) {
            Text(description, color = Color.White.copy(alpha = 0.6f), fontSize = (12 * scalingFactor).sp, maxLines = 2)
        }
    }
}

/** The screen's pill button: [content] (an icon) and [label], [focusedColor] while focused. */
@Composable
fun LivePillButton(
    content: @Composable () -> Unit,
    label: String,
    focusedColor: Color = LiveAccent,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    scalingFactor: Float,
    color: Color = LiveIdle,
    focusRequester: FocusRequester = remember { FocusRequester() },
    onClick: () -> Unit
) {
    // With the defaults, the source and the requester are remembered per call site; a caller that
    // passes its own source can read the same focus state elsewhere.
    val isFocused by interactionSource.collectIsFocusedAsState()
    // The requester is attached before clickable, so that focus requests reach this pill's focus
    // target.
    Row(
        modifier = Modifier
            .height((36 * scalingFactor).dp)
            .clip(RoundedCornerShape((18 * scalingFactor).dp))
            .background(if (isFocused) focusedColor else color)
            .focusRequester(focusRequester)
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick)
            .padding(horizontal = (12 * scalingFactor).dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy((6 * scalingFactor).dp)
    ) {
        // The content is drawn before the label, spaced 6 scaled dp apart.
        content()
        Text(label, color = Color.White, fontSize = (12 * scalingFactor).sp, fontWeight = FontWeight.Bold)
    }
}
