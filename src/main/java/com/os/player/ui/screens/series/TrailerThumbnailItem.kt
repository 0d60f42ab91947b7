/*
 * Draws one focusable trailer tile: a 16:9 YouTube thumbnail with a play icon and a label below
 * it, with most sizes multiplied by scalingFactor. One interaction source tracks focus, and the
 * focused flag lightens the tile and shows a PrimaryBlue border on the thumbnail. A click and a
 * center/Enter key release both put the trailer id into showYoutubeConfirmation, the key path
 * through TrailerKeyEventHandler. shortTrailerRow wraps one such tile as a LazyListScope block.
 */
package com.os.player.ui.screens.series

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

@Composable
internal fun LazyItemScope.TrailerThumbnailItem(scalingFactor: Float, youtubeTrailerId: String, showYoutubeConfirmation: MutableState<String?>) {
    // This source is remembered across recompositions and is shared by focusable and clickable, so
    // both feed the same focus state.
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()
    // Clip runs before background so the highlight has rounded corners, and padding comes last so
    // the inset sits inside the highlight and click area. The null indication leaves the
    // background as the only focus cue. Scale 1.5 gives a 300 dp tile with 12 dp corners and
    // padding.
    val itemModifier =
        Modifier.width((200 * scalingFactor).dp).clip(RoundedCornerShape((8 * scalingFactor).dp)).background(if (focused) Color.White.copy(alpha = 0.1f) else Color.Transparent).focusable(interactionSource = interactionSource)
            .clickable(interactionSource, null, onClick = remember(youtubeTrailerId) { { showYoutubeConfirmation.value = youtubeTrailerId } })
            .onKeyEvent(remember(youtubeTrailerId) { TrailerKeyEventHandler(youtubeTrailerId, showYoutubeConfirmation) })
            .padding((8 * scalingFactor).dp)
    Column(modifier = itemModifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // Height follows the width at 16:9, and the dark gray fill shows while no image is drawn.
        val thumbnailModifier = Modifier
            .fillMaxWidth()
            .aspectRatio(1.77777778f)
            .clip(RoundedCornerShape((8 * scalingFactor).dp))
            .background(Color.DarkGray)
        Box(modifier = thumbnailModifier, contentAlignment = Alignment.TopStart) {
            // The thumbnail URL is the id concatenated into a fixed path. The unscaled 2 dp border
            // is always laid out and only colored while focused, so focus does not shift the
            // layout.
            AsyncImage(model = "https://img.youtube.com/vi/" + youtubeTrailerId + "/hqdefault.jpg", contentDescription = "Trailer Thumbnail", modifier = Modifier.fillMaxSize().border(2.dp, if (focused) PrimaryBlue else Color.Transparent, RoundedCornerShape((8 * scalingFactor).dp)), contentScale = ContentScale.Crop)
            // Background comes before padding, so at scale 1 the 48 dp dark circle holds a 32 dp
            // glyph.
            Icon(imageVector = Icons.Default.PlayArrow, contentDescription = "Play", modifier = Modifier.align(Alignment.Center).size((48 * scalingFactor).dp).background(Color.Black.copy(alpha = 0.5f), CircleShape).padding((8 * scalingFactor).dp), tint = Color.White)
        }
        Spacer(modifier = Modifier.height((8 * scalingFactor).dp))
        // The label is fixed text kept to one line, with an ellipsis on overflow.
        Text(text = "Fragman", color = Color.White, fontSize = (14 * scalingFactor).sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/** The rail of the info's own youtube_trailer, used when TMDB has no trailer: one tile. */
fun shortTrailerRow(youtubeId: String, scale: Float, state: MutableState<String?>): LazyListScope.() -> Unit = {
    item { TrailerThumbnailItem(scale, youtubeId, state) }
}
