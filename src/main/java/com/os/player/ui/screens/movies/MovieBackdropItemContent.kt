/*
 * Renders one selectable backdrop thumbnail inside a lazy list and, when it is chosen by tap or
 * remote key, writes the image's full URL into the caller's currentBackdropUrl state. Focus is
 * tracked through one interaction source that both the focusable modifier and the highlight
 * styling use. The same URL string is built for loading the image, for clicks and for key
 * selection.
 */
package com.os.player.ui.screens.movies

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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.os.player.data.models.TmdbImage

// Content of one entry in the backdrop list; selecting it makes the image the current backdrop.
@Composable
fun LazyItemScope.MovieBackdropItemContent(
    items: List<TmdbImage>,
    index: Int,
    currentBackdropUrl: MutableState<String?>
) {
        // index must lie within items; an out-of-range value throws before anything is drawn.
        val image = items[index]

        // Remembered so the same source survives recomposition; focusable() reports focus into it
        // and collectIsFocusedAsState reads it back, which drives the tint and border.
        val interactionSource = remember { MutableInteractionSource() }
        val isFocused = interactionSource.collectIsFocusedAsState().value

        // Shared by both clips, the border shape and the inner padding, so changing it changes all
        // of them together.
        val spacing = 8.dp

            // Background Selection Logic
            val onClick = remember(currentBackdropUrl, image) {
                {
                    // The base comes from the os.player.tmdb.image.url system property, falling
                    // back to the given TMDB address, then the size segment and the image's
                    // filePath are appended; this matches the string AsyncImage loads below.
                    currentBackdropUrl.value = "${System.getProperty("os.player.tmdb.image.url", "https://image.tmdb.org/t/p/")}w780${image.filePath}"
                }
            }

            // Keyed like onClick so that an item showing a different image gets a fresh handler
            // instead of one that writes the old path.
            val onKeyEvent = remember(currentBackdropUrl, image) {
                { ev: KeyEvent ->
                    if (ev.nativeKeyEvent.action == android.view.KeyEvent.ACTION_DOWN &&
                        (ev.nativeKeyEvent.keyCode == android.view.KeyEvent.KEYCODE_DPAD_CENTER ||
                                ev.nativeKeyEvent.keyCode == android.view.KeyEvent.KEYCODE_ENTER ||
                                ev.nativeKeyEvent.keyCode == android.view.KeyEvent.KEYCODE_BUTTON_A) ) {
                        currentBackdropUrl.value = "${System.getProperty("os.player.tmdb.image.url", "https://image.tmdb.org/t/p/")}w780${image.filePath}"
                        // Returning true consumes the press; key-up events and all other keys
                        // return false and pass on to other handlers.
                        true
                    } else false
                }
            }

            // Clip comes before background so the focus tint follows the rounded corners, and
            // padding comes last so the image sits inside the tinted area.
            Column(
                modifier = Modifier
                    .width(240.dp)
                    .clip(RoundedCornerShape(spacing))
                    .background(if (isFocused) Color.White.copy(alpha = 0.1f) else Color.Transparent)
                    .focusable(interactionSource = interactionSource)
                    .clickable(onClick = onClick)
                    .onKeyEvent(onKeyEvent)
                    .padding(spacing),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Image Card (16:9)
                AsyncImage(
                    model = "${System.getProperty("os.player.tmdb.image.url", "https://image.tmdb.org/t/p/")}w780${image.filePath}",
                    contentDescription = "Media Backdrop",
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(16f / 9f)
                        .clip(RoundedCornerShape(spacing))
                        .border(
                            2.dp,
                            if (isFocused) PrimaryBlue else Color.Transparent,
                            RoundedCornerShape(spacing)
                        ),
                    contentScale = ContentScale.Crop
                )
            }
}
