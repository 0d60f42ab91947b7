/*
 * Builds a horizontal rail of backdrop thumbnails for a lazy list. backdropRow registers one item
 * per image, and each item is drawn by a new BackdropItemContent that finds its image by index.
 * One interaction source tracks focus and drives both the translucent card background and the
 * thumbnail border. Picking a card, by click or by releasing the D-pad center key, passes its
 * TmdbImage to BackdropClickAction along with the caller's String callback.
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
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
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
import com.os.player.data.models.TmdbImage

/**
 * Keeps the whole list plus a UI scale, and every size is multiplied by scalingFactor. At 1.5 the
 * card is 360dp wide with 12dp corners and 12dp padding, which leaves a 336dp by 189dp image at
 * 16:9.
 */
private class BackdropItemContent(
    private val items: List<TmdbImage>,
    private val scalingFactor: Float,
    private val onBackdropChange: (TmdbImage) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be in 0 until items.size or this lookup throws; backdropRow passes only
        // indices in that range.
        val image = items[index]
        val interactionSource = remember { MutableInteractionSource() }
        // True while the focusable modifier below holds focus, and changes to it recompose the
        // background and border.
        val isFocused by interactionSource.collectIsFocusedAsState()
        
        Column(
            modifier = Modifier
                .width((240 * scalingFactor).dp)
                .clip(RoundedCornerShape((8 * scalingFactor).dp))
                .background(
                    if (isFocused) Color.White.copy(alpha = 0.1f) else Color.Transparent
                )
                .focusable(interactionSource = interactionSource)
                .clickable(
                    onClick = {
                        onBackdropChange(image)
                    }
                )
                .onKeyEvent { keyEvent ->
                    when {
                        // Only the release of the center key selects, and that event is consumed.
                        // Every other key returns false, so D-pad navigation still reaches the
                        // list.
                        keyEvent.key == Key.DirectionCenter &&
                                keyEvent.type == KeyEventType.KeyUp -> {
                            onBackdropChange(image)
                            true
                        }

                        else -> false
                    }
                }
                .padding((8 * scalingFactor).dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            AsyncImage(
                model = "${NetworkConstants.TMDB_IMAGE_BASE}w780${image.filePath}",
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

/** The TMDB backdrop rail: choosing one reports its original-size URL (BackdropClickAction). */
fun backdropRow(backdrops: List<TmdbImage>, scale: Float, onBackdropChange: (String) -> Unit): LazyListScope.() -> Unit = {
    items(backdrops.size) { index ->
        BackdropItemContent(backdrops, scale) { image -> BackdropClickAction(onBackdropChange, image)() }(this, index)
    }
}
