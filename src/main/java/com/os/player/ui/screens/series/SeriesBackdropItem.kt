/*
 * Adds one lazy-list entry per backdrop URL. Each entry is a focusable, clickable card that
 * reports its backdrop through onBackdropChange. A per-item interaction source tracks focus, and
 * that focus sets both the card's faint white tint and the image border colour. All sizes scale by
 * scalingFactor.
 */
package com.os.player.ui.screens.series

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

/**
 * This extends LazyListScope, so it must be called inside a lazy list's content block. An empty
 * backdrops list adds nothing. For example, a scalingFactor of 1.5 gives a 360 dp card with 12 dp
 * corners and padding.
 */
private fun LazyListScope.seriesBackdropItem(
    backdrops: List<String>,
    scalingFactor: Float,
    onBackdropChange: (String) -> Unit
) {
    // With no key given, items are tracked by position. Duplicate URLs become separate cards that
    // each report the same string.
    items(backdrops) { backdrop ->
        val interactionSource = remember { MutableInteractionSource() }
        // The source is remembered per item, so focus events from focusable land in this state.
        // Each focus change recomposes the card with its new tint and border.
        val isFocused by interactionSource.collectIsFocusedAsState()

        Column(
            modifier = Modifier
                .width((240 * scalingFactor).dp)
                .clip(RoundedCornerShape((8 * scalingFactor).dp))
                .background(if (isFocused) Color.White.copy(alpha = 0.1f) else Color.Transparent)
                .focusable(interactionSource = interactionSource)
                .clickable { onBackdropChange(backdrop) }
                .onKeyEvent {
                    // Only KeyDown is handled, so one press fires the callback once. Returning
                    // true consumes the event.
                    if (it.type == KeyEventType.KeyDown) {
                        when (it.key) {
                            // Select and Enter keys reach the same callback as a click, so D-pad
                            // and keyboard selection behave like a tap.
                            Key.Enter, Key.NumPadEnter, Key.DirectionCenter -> {
                                onBackdropChange(backdrop)
                                true
                            }
                            else -> false
                        }
                    } else false
                }
                .padding((8 * scalingFactor).dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The image fills the card width at 16:9, cropped to fit. The 2 dp border does not
            // scale and shows only while focused.
            AsyncImage(
                model = backdrop,
                contentDescription = "Media Backdrop",
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(16f / 9f)
                    .clip(RoundedCornerShape((8 * scalingFactor).dp))
                    .border(
                        width = 2.dp,
                        color = if (isFocused) PrimaryBlue else Color.Transparent,
                        shape = RoundedCornerShape((8 * scalingFactor).dp)
                    ),
                contentScale = ContentScale.Crop
            )
        }
    }
}

/** The rail of the info's own backdrop_path images, used when TMDB has none. */
fun fallbackBackdropRow(urls: List<String>, scale: Float, onBackdropChange: (String) -> Unit): LazyListScope.() -> Unit = {
    seriesBackdropItem(urls, scale, onBackdropChange)
}
