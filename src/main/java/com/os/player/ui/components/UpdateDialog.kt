/*
 * Shows a full-screen modal offering an app update and reporting download state, with every size
 * multiplied by a caller-supplied scaling factor. The caller owns all state: it passes the
 * version, an optional status message and downloadProgress, where any negative value means idle
 * and zero or above means a download is running. While a download runs, both buttons ignore
 * clicks, the message line appears and the update button's label switches to its downloading text.
 * Focus is sent to the update button once, when the dialog first composes, so remote or keyboard
 * users start there.
 */
package com.os.player.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.os.player.R

/**
 * Shared accent used for the icon tint, the status message and whichever button currently has
 * focus.
 */
private val PrimaryBlue = Color(0xFF4A6FA5)

/**
 * Back press and outside taps are both disabled, so the dialog stays on screen until the caller
 * stops composing it; the two callbacks are the only way out.
 */
@Composable
fun UpdateDialog(
    version: String,
    message: String?,
    downloadProgress: Int,
    scalingFactor: Float,
    onUpdateClick: () -> Unit,
    onCancelClick: () -> Unit
) {
    // Remembered so the same requester survives recompositions and stays attached to the update
    // button's modifier chain.
    val updateFocusRequester = remember { FocusRequester() }
    
    // Keyed on Unit, so it runs once per entry into composition, not on every progress change.
    // requestFocus can throw when the requester is not yet attached to a node; the empty catch
    // lets the dialog still show, just without initial focus.
    LaunchedEffect(Unit) {
        try { updateFocusRequester.requestFocus() } catch (e: Exception) {}
    }

    // usePlatformDefaultWidth = false lets the content span the whole window, so the scrim below
    // covers the screen instead of a platform-sized box.
    Dialog(
        onDismissRequest = { /* Dismissal by outside click or back is disabled */ },
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false, usePlatformDefaultWidth = false)
    ) {
        // Full-window scrim at 80% black that centers the card.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.8f)),
            contentAlignment = Alignment.Center
        ) {
            // Card metrics scale linearly; for example, scalingFactor 1.5 gives a 525dp width,
            // 18dp corners and 36dp padding.
            Column(
                modifier = Modifier
                    .width((350 * scalingFactor).dp)
                    .clip(RoundedCornerShape((12 * scalingFactor).dp))
                    .background(Color(0xFF1E1E1E))
                    .padding((24 * scalingFactor).dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Icon(
                    imageVector = Icons.Default.SystemUpdate,
                    contentDescription = "Update",
                    modifier = Modifier.size((48 * scalingFactor).dp),
                    tint = PrimaryBlue
                )
                
                Spacer(modifier = Modifier.height((16 * scalingFactor).dp))
                
                Text(
                    text = stringResource(id = R.string.update_available_title),
                    color = Color.White,
                    fontSize = (20 * scalingFactor).sp,
                    fontWeight = FontWeight.Bold
                )
                
                Spacer(modifier = Modifier.height((8 * scalingFactor).dp))
                
                // The version is inserted into the string resource as its format argument.
                Text(
                    text = stringResource(id = R.string.update_available_desc, version),
                    color = Color.LightGray,
                    fontSize = (14 * scalingFactor).sp,
                    textAlign = TextAlign.Center
                )
                
                // Both conditions must hold, so a message passed while idle stays hidden; message
                // "50%" with progress -1 shows nothing, while the same message with progress 0
                // appears.
                if (message != null && downloadProgress >= 0) {
                    Spacer(modifier = Modifier.height((16 * scalingFactor).dp))
                    Text(
                        text = message,
                        color = PrimaryBlue,
                        fontSize = (14 * scalingFactor).sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                
                Spacer(modifier = Modifier.height((24 * scalingFactor).dp))
                
                // Both buttons take weight 1f, so they split the width left after the scaled 16dp
                // gap equally.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy((16 * scalingFactor).dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Cancel Button
                    val cancelInteractionSource = remember { MutableInteractionSource() }
                    // The same interaction source is given to focusable and clickable, so the
                    // focus state read here is the one that drives the button's background.
                    val isCancelFocused by cancelInteractionSource.collectIsFocusedAsState()
                    // Animates between blue when focused and translucent white otherwise, which is
                    // the only visual feedback because the click indication is null.
                    val cancelBgColor by animateColorAsState(if (isCancelFocused) PrimaryBlue else Color.White.copy(alpha = 0.15f))
                    // onClick calls onCancelClick only while downloadProgress is negative, so a
                    // running download cannot be cancelled from this button.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height((40 * scalingFactor).dp)
                            .clip(RoundedCornerShape((8 * scalingFactor).dp))
                            .background(cancelBgColor)
                            .focusable(interactionSource = cancelInteractionSource)
                            .clickable(
                                interactionSource = cancelInteractionSource,
                                indication = null,
                                onClick = { if (downloadProgress < 0) onCancelClick() }
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = stringResource(id = R.string.cancel),
                            color = Color.White,
                            fontSize = (14 * scalingFactor).sp,
                            fontWeight = FontWeight.Bold
                        )
                    }

                    // Update Button
                    val updateInteractionSource = remember { MutableInteractionSource() }
                    val isUpdateFocused by updateInteractionSource.collectIsFocusedAsState()
                    val updateBgColor by animateColorAsState(if (isUpdateFocused) PrimaryBlue else Color.White.copy(alpha = 0.15f))
                    // focusRequester sits before focusable in the chain, so the requester binds to
                    // this box's focus target; moving it after focusable would leave it without a
                    // target. Like cancel, its click does nothing once progress is zero or above.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height((40 * scalingFactor).dp)
                            .clip(RoundedCornerShape((8 * scalingFactor).dp))
                            .background(updateBgColor)
                            .focusRequester(updateFocusRequester)
                            .focusable(interactionSource = updateInteractionSource)
                            .clickable(
                                interactionSource = updateInteractionSource,
                                indication = null,
                                onClick = { if (downloadProgress < 0) onUpdateClick() }
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        // The label depends only on whether progress is zero or above, never on
                        // its value; for example, 0 and 80 both show the downloading text, while
                        // -1 shows the update text.
                        Text(
                            text = if (downloadProgress >= 0) stringResource(id = R.string.update_downloading) else stringResource(id = R.string.update_btn),
                            color = Color.White,
                            fontSize = (14 * scalingFactor).sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }
    }
}
