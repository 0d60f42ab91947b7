/*
 * Renders one focusable cast card for a lazy row, reading the element at the given index of an
 * untyped item list. A remembered MutableInteractionSource is shared by focusable and
 * collectIsFocusedAsState, so the same focus flag drives both the card's background tint and the
 * image border. The card shows a portrait built from the profile path, or a bundled logo when that
 * path is null, followed by the name and the character on one line each.
 */
package com.os.player.ui.screens.movies

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.os.player.R
import com.os.player.data.models.TmdbCast

internal class CastRowItemContent(private val items: List<Any?>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Every index this is invoked with must hold a TmdbCast; any other element throws
        // ClassCastException here.
        val cast = items[index] as TmdbCast
        val interactionSource = remember { MutableInteractionSource() }
        // Reads focus from the same source passed to focusable below; a separate source would
        // never report this card as focused.
        val isFocused by interactionSource.collectIsFocusedAsState()
        Column(
            modifier = Modifier
                .width(100.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(if (isFocused) Color.White.copy(alpha = 0.1f) else Color.Transparent)
                .focusable(interactionSource = interactionSource)
                .padding(8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The base URL can be overridden by the os.player.tmdb.image.url system property; with
            // a path of "/abc.jpg" the model is that base followed by "w185/abc.jpg". The logo
            // fallback uses Fit instead of Crop, so it is shown whole within the 2:3 frame.
            AsyncImage(
                model = if (cast.profilePath != null) "${System.getProperty("os.player.tmdb.image.url", "https://image.tmdb.org/t/p/")}w185${cast.profilePath}" else R.drawable.kanal_logo,
                contentDescription = cast.name,
                modifier = Modifier
                    .width(90.dp)
                    .aspectRatio(2f / 3f)
                    .clip(RoundedCornerShape(8.dp))
                    .border(
                        width = 2.dp,
                        color = if (isFocused) PrimaryBlue else Color.Transparent,
                        shape = RoundedCornerShape(8.dp)
                    )
                    .background(Color.DarkGray),
                contentScale = if (cast.profilePath != null) ContentScale.Crop else ContentScale.Fit
            )
            Spacer(modifier = Modifier.height(8.dp))
            // A null name shows as empty text; one line with an ellipsis keeps long names inside
            // the 100 dp card.
            Text(
                text = cast.name ?: "",
                color = Color.White,
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // The character line is dimmed to 60% alpha so it reads as secondary to the name.
            Text(
                text = cast.character ?: "",
                color = Color.White.copy(alpha = 0.6f),
                fontSize = 12.sp,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}
