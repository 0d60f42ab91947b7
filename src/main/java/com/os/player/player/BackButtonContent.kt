/*
 * Draws a round back button for D-pad screens. One interaction source tracks focus to swap the
 * background color. Enter-like keys and clicks both call onDismiss. Focus properties send D-pad
 * down to the progress control and right to the reset button.
 */
package com.os.player.player

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.unit.dp

@Composable
internal fun AnimatedVisibilityScope.BackButtonContent(
    onDismiss: () -> Unit,
    backBtnFR: FocusRequester,
    progressFocusRequester: FocusRequester,
    resetBtnFR: FocusRequester
) {

    // The same source is passed to focusable and clickable below. Collecting its focus state
    // recomposes the button whenever focus enters or leaves it.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()

    // The background is opaque blue when focused and 55% black otherwise; this color is the only
    // focus cue, because the ripple is turned off below.
    val backBgColor = if (isFocused) Color(0xFF4A6FA5) else Color.Black.copy(alpha = 0.55f)

    // Clip comes before background and border so both are cut to the circle. The key listener is
    // remembered per onDismiss, so a new one is built only when that callback changes.
    val backButtonModifier = Modifier
        .size(48.dp)
        .clip(CircleShape)
        .background(backBgColor)
        .border(1.5.dp, Color.White.copy(alpha = 0.25f), CircleShape)
        .onKeyEvent(remember(onDismiss) { DismissOnKeyListener(onDismiss) })
        .focusRequester(backBtnFR)
        .focusProperties(remember<FocusProperties.() -> Unit> {
            {
                down  = progressFocusRequester
                right = resetBtnFR
            }
        })
        .focusable(interactionSource = interactionSource)
        .clickable(
            interactionSource = interactionSource,
            indication = null,
            onClick = onDismiss
        )

    Box(
        modifier = backButtonModifier,
        contentAlignment = Alignment.Center
    ) {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = "Geri",
            modifier = Modifier.size(24.dp),
            tint = Color.White
        )
    }
}
