/*
 * Draws a clickable, focusable icon-and-label row whose colors follow its focus state. One
 * interaction source feeds both focusable and clickable and is read back as a focused flag, which
 * picks the background and content colors on each recomposition.
 */
package com.os.player.ui.screens.movies

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Action button of the details panels: white while focused, blue when primary, else translucent. */
@Composable
fun ButtonWithFocus(
    text: String,
    icon: ImageVector,
    modifier: Modifier,
    isPrimary: Boolean,
    tint: Color = Color.White,
    onClick: () -> Unit
) {
    // Remembered so the same source survives recomposition, which keeps the collected focus state
    // tied to it.
    val source = remember { MutableInteractionSource() }
    val focused by source.collectIsFocusedAsState()
    // Focus is checked before isPrimary, so a focused primary button also turns white.
    val background = when {
        focused -> Color.White
        isPrimary -> PrimaryBlue
        else -> Color.White.copy(alpha = 0.12f)
    }
    // Black content sits on the white focused background; it is white otherwise.
    val content = if (focused) Color.Black else Color.White
    // Clip comes before background so the fill takes the rounded shape, and padding comes last so
    // it lies inside the colored area.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(background)
            .focusable(interactionSource = source)
            .clickable(interactionSource = source, indication = null, onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Only the default white tint follows the content color. Any other tint stays fixed: a red
        // tint stays red on the white focused background.
        Icon(icon, contentDescription = null, tint = if (tint == Color.White) content else tint, modifier = Modifier.size(22.dp))
        Text(text, color = content, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(start = 8.dp))
    }
}
