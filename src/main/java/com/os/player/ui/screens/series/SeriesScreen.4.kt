/*
 * Draws one row of the series category list, with a background, border, left accent bar and font
 * weight that depend on focus and selection, an optional lock icon, a name tinted when locked and
 * the count at the end. Focus resting a second on a row that is neither selected nor locked fires
 * its click callback, so the selection follows the focus, and `scale` multiplies every size in the
 * row.
 */
package com.os.player.ui.screens.series

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val BorderWhite5: Color = Color.White.copy(alpha = 0.05f)

@Composable
fun SeriesCategoryItem(
    name: String,
    count: String,
    selected: Boolean,
    locked: Boolean = false,
    scale: Float = 1f,
    requester: FocusRequester? = null,
    onClick: () -> Unit
) {
    // One interaction source is shared by `clickable` and the focus-state collector, so the focus
    // that `clickable` reports is the same state that drives styling and auto-selection.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocusedState = interactionSource.collectIsFocusedAsState()
    val isFocused by isFocusedState
    val highlighted = selected || isFocused

    // This runs again each time focus changes, and it fires `onClick` only after focus rested on a
    // row not yet selected, so it is not called twice for an already-selected row. A locked row
    // opens only on a click, which asks for its PIN.
    LaunchedEffect(isFocused) {
        seriesCategoryItemAutoClick(selected || locked, onClick, isFocusedState)
    }

    val accentColor = if (highlighted) Color.White else Color.Transparent

    // Focus takes precedence over selection: a row that is both focused and selected gets the
    // brighter focused fill, and only rows that are neither get the gradient.
    val backgroundModifier = when {
        isFocused -> Modifier.background(Color(0xFF2A3D5C))
        highlighted -> Modifier.background(Color(0xFF1E2A3A))
        else -> Modifier.background(
            Brush.verticalGradient(
                listOf(Color(0xFF16213E), Color(0xFF0F1923), Color(0xFF0A0A0F))
            )
        )
    }

    val baseModifier = Modifier
        .fillMaxWidth()
        .then(backgroundModifier)
        .border(
            (if (isFocused) 2 else 1).dp,
            if (isFocused) Color.White else BorderWhite5
        )
        // Accent bar along the left edge
        .drawBehind {
            // The stroke is centred on x = 0, and its width grows with `scale`, so scale 1.5 gives
            // 6dp.
            drawLine(
                color = accentColor,
                start = Offset(0f, 0f),
                end = Offset(0f, size.height),
                strokeWidth = (4 * scale).dp.toPx()
            )
        }

    // `focusRequester` is placed before `clickable` so that it attaches to the focus target that
    // `clickable` creates, and the padding comes after so that the padded area stays clickable.
    Row(
        modifier = (if (requester != null) baseModifier.focusRequester(requester) else baseModifier)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick
            )
            .padding((12 * scale).dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (locked) {
            // `size` includes the end padding, so at scale 1 the glyph draws in about 8dp of a
            // 16dp box.
            Icon(
                imageVector = Icons.Default.Lock,
                contentDescription = null,
                modifier = Modifier
                    .size((16 * scale).dp)
                    .padding(end = (8 * scale).dp),
                tint = Color(0xFFF39C12).copy(alpha = 0.8f)
            )
        }
        // `weight(1f)` gives the name all the width left over after the icon, and long names end
        // with an ellipsis on one line.
        Text(
            text = name,
            modifier = Modifier.weight(1f),
            color = if (locked) Color(0xFFF39C12).copy(alpha = 0.8f) else Color.White,
            fontSize = (14 * scale).sp,
            fontWeight = if (highlighted) FontWeight.Medium else FontWeight.Light,
            letterSpacing = 1.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        Text(text = count, color = Color.White.copy(alpha = 0.5f), fontSize = (12 * scale).sp)
    }
}
