/*
 * Draws one focusable trailer card in a lazy list, and provides a builder that emits one card per
 * video. TrailerItem holds the whole list and picks its video by index when it is invoked from an
 * item scope. trailerRow creates a fresh TrailerItem for each index. Clicks and key events both
 * write into the shared showYoutubeConfirmation state, so whatever observes that state decides
 * what follows. Every size, padding and font size is multiplied by scalingFactor.
 */
package com.os.player.ui.screens.series

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import com.os.player.data.models.TmdbVideo

/**
 * Item content for a lazy list of trailers; index must be within items. Selecting a trailer only
 * stores its video key in showYoutubeConfirmation for a confirmation step.
 */
class TrailerItem(
    private val items: List<TmdbVideo>,
    private val scalingFactor: Float,
    private val showYoutubeConfirmation: MutableState<String?>
) {
    /**
     * Called once per lazy item. The scope argument is passed through by trailerRow, and the
     * card's content depends only on index.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws IndexOutOfBoundsException, so callers must pass indices
        // below items.size, as trailerRow does.
        val video = items[index]
        // Remembered so the same source survives recomposition. focusable and clickable share it,
        // so one focus state drives all highlighting.
        val interactionSource = remember { MutableInteractionSource() }
        // Recomposes when focus changes. It switches both the translucent card background and the
        // thumbnail border.
        val isFocused by interactionSource.collectIsFocusedAsState()

        // Modifier order matters here: clip comes before background so the highlight has rounded
        // corners, and padding comes last so it sits inside the focusable, clickable area. For
        // example, with scalingFactor 1.5 the card is 300 dp wide with 12 dp corners and padding.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .width((200 * scalingFactor).dp)
                .clip(RoundedCornerShape((8 * scalingFactor).dp))
                .background(if (isFocused) Color.White.copy(alpha = 0.1f) else Color.Transparent)
                .focusable(interactionSource = interactionSource)
                .clickable(interactionSource = interactionSource, indication = null) {
                    // indication is null, so a click shows no ripple; the focus background is the
                    // only visual feedback.
                    showYoutubeConfirmation.value = video.key
                }
                .onKeyEvent(VideoKeyEventHandler(video, showYoutubeConfirmation))
                .padding((8 * scalingFactor).dp)
        ) {
            // A 16:9 frame whose dark gray background is what remains visible whenever the
            // thumbnail does not cover it.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(16f / 9f)
                    .clip(RoundedCornerShape((8 * scalingFactor).dp))
                    .background(Color.DarkGray),
                contentAlignment = Alignment.TopStart
            ) {
                // The thumbnail is requested from YouTube's image host by the video key and
                // cropped to fill the frame. The border turns PrimaryBlue on focus and is
                // transparent otherwise.
                AsyncImage(
                    model = "https://img.youtube.com/vi/${video.key}/hqdefault.jpg",
                    contentDescription = "Trailer Thumbnail",
                    contentScale = ContentScale.Crop,
                    modifier = Modifier
                        .fillMaxSize()
                        .border(2.dp, if (isFocused) PrimaryBlue else Color.Transparent, RoundedCornerShape((8 * scalingFactor).dp))
                )
                
                // Play Icon Overlay
                Icon(
                    imageVector = Icons.Default.PlayArrow,
                    contentDescription = "Play",
                    modifier = Modifier
                        .align(Alignment.Center)
                        .size((48 * scalingFactor).dp)
                        .background(Color.Black.copy(alpha = 0.5f), CircleShape)
                        .padding((8 * scalingFactor).dp),
                    tint = Color.White
                )
            }

            // Gap between the thumbnail and the title; it is 8 dp at scale 1.
            Spacer(modifier = Modifier.height((8 * scalingFactor).dp))

            // Uses the label "Fragman" when the video has no name. Longer titles are cut at two
            // lines with an ellipsis.
            Text(
                text = video.name ?: "Fragman",
                color = Color.White,
                fontSize = (14 * scalingFactor).sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
        }
    }
}

/** The TMDB trailer rail of the main info: one TrailerItem per video. */
fun trailerRow(trailers: List<TmdbVideo>, scale: Float, state: MutableState<String?>): LazyListScope.() -> Unit = {
    items(trailers.size) { TrailerItem(trailers, scale, state)(this, it) }
}
