/*
 * Renders one fixed-width trailer card as a lazy list item, with a 16:9 thumbnail loaded from the
 * video's key, a centered play icon and a title. The class holds the trailer list and a shared
 * nullable key state, and TrailerItem receives only an index and looks the video up itself. One
 * interaction source tracks focus, drives the focus tint and the thumbnail border, and is also
 * handed to clickable, so focus and click share that source.
 */
package com.os.player.ui.screens.movies

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.os.player.data.models.TmdbVideo

/**
 * Builds one trailer cell per list index; a selected cell writes its video key to the shared youtubeKey state.
 */
class TrailerItemContent(
    private val items: List<TmdbVideo>,
    private val youtubeKey: MutableState<String?>
) {
	/**
	 * Callable only inside a LazyItemScope, so it runs as the body of a lazy list item.
	 */
	@Composable
	fun androidx.compose.foundation.lazy.LazyItemScope.TrailerItem(index: Int) {
		// The index must lie within items, or this lookup throws IndexOutOfBoundsException.
		val video: TmdbVideo = items[index]
		// Remembered so the same source survives recomposition; a fresh source on each pass would
		// lose the focus state collected below.
		val interactionSource = remember { MutableInteractionSource() }
		// True while the card holds focus; it turns the card background to 10% white and the
		// thumbnail border to PrimaryBlue.
		val isFocused by interactionSource.collectIsFocusedAsState()

		// Clip comes before background so the tint follows the rounded corners, and padding comes
		// last so the 8 dp inset lies inside the tinted, clickable area. With indication set to
		// null there is no ripple, so the focus tint is the only feedback.
		Column(
			modifier = androidx.compose.ui.Modifier
				.width(200.dp)
				.clip(RoundedCornerShape(8.dp))
				.background(
					if (isFocused) Color.White.copy(alpha = 0.1f) else Color.Transparent
				)
				.focusable(interactionSource = interactionSource)
				.clickable(
					interactionSource = interactionSource,
					indication = null,
					onClick = remember(video) {
						// Keyed on video so the action is rebuilt only when the item changes.
						// Clicks and key events both write the same state.
						VideoClickAction(
							video = video,
							youtubeKeyState = youtubeKey
						)
					}
				)
				.onKeyEvent(
					remember(video) {
						// Whether a key event is consumed depends on the Boolean that
						// VideoKeyAction returns.
						VideoKeyAction(
							video = video,
							youtubeKeyState = youtubeKey
						)
					}
				)
				.padding(8.dp),
			verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top,
			horizontalAlignment = Alignment.Start
		) {
			// Thumbnail Area
			Box(
				modifier = androidx.compose.ui.Modifier
					.fillMaxWidth()
					.aspectRatio(16f / 9f)
					.clip(RoundedCornerShape(8.dp))
					.background(Color.DarkGray),
				contentAlignment = Alignment.TopStart
			) {
				// YouTube thumbnail
				AsyncImage(
					model = "https://img.youtube.com/vi/${video.key}/hqdefault.jpg",
					contentDescription = "Trailer Thumbnail",
					modifier = androidx.compose.ui.Modifier
						.fillMaxSize()
						.border(
							width = 2.dp,
							color = if (isFocused) PrimaryBlue else Color.Transparent,
							shape = RoundedCornerShape(8.dp)
						),
					contentScale = androidx.compose.ui.layout.ContentScale.Crop
				)

				// Drawn after the image in the same Box, so it sits on top; align(Center)
				// overrides the Box's TopStart alignment for this child only.
				androidx.compose.material3.Icon(
					imageVector = Icons.Default.PlayArrow,
					contentDescription = "Play",
					modifier = androidx.compose.ui.Modifier
						.align(Alignment.Center)
						.size(48.dp)
						.background(Color.Black.copy(alpha = 0.5f), androidx.compose.foundation.shape.CircleShape)
						.padding(8.dp),
					tint = Color.White
				)
			}

			Spacer(modifier = androidx.compose.ui.Modifier.height(8.dp))

			// A null name falls back to the fixed label, and longer titles are cut at two lines
			// with an ellipsis.
			Text(
				text = video.name ?: "Fragman",
				color = Color.White,
				fontSize = 14.sp,
				maxLines = 2,
				overflow = TextOverflow.Ellipsis
			)
		}
	}
}
