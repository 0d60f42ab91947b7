/*
 * Parts of the series main info drawn from TMDB: the cast rail's tile and the body of the dialog
 * that a chosen trailer opens.
 */
package com.os.player.ui.screens.series

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.os.player.R
import com.os.player.data.models.TmdbCast
import com.os.player.ui.components.YouTubePlayerDialog

/** One tile of the cast rail: the profile picture (the placeholder without one), name and role. */
fun castItem(list: List<TmdbCast>, scale: Float): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val cast = list[index]
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    Column(
        modifier = Modifier
            .width((100 * scale).dp)
            .clip(RoundedCornerShape((8 * scale).dp))
            .background(if (isFocused) Color.White.copy(alpha = 0.1f) else Color.Transparent)
            .focusable(interactionSource = interactionSource)
            .padding((8 * scale).dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The profile path is appended to the TMDB base plus "w185", and that base is read again
        // on each recomposition. A null path makes imageUrl return null, so the model falls back
        // to the placeholder drawable. The image fills the column's inner width, which is 100
        // minus 16 times scale: 84dp wide and 126dp tall at scale 1. The focus border stays 2dp at
        // any scale.
        AsyncImage(
            model = NetworkConstants.imageUrl(NetworkConstants.TMDB_IMAGE_BASE + "w185", cast.profilePath) ?: R.drawable.poster_placeholder,
            contentDescription = cast.name,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(2f / 3f)
                .clip(RoundedCornerShape((8 * scale).dp))
                .border(2.dp, if (isFocused) PrimaryBlue else Color.Transparent, RoundedCornerShape((8 * scale).dp)),
            contentScale = ContentScale.Crop
        )
        // A null name is shown as an empty string. Keeping the name to one ellipsized line gives
        // every tile in the rail the same height, whatever the name's length.
        Text(cast.name ?: "", color = Color.White, fontSize = (14 * scale).sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        // The role is smaller at 12 times scale and dimmed to 0.6 alpha, so it reads below the
        // name; a null character shows as empty.
        Text(cast.character ?: "", color = Color.White.copy(alpha = 0.6f), fontSize = (12 * scale).sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/** The trailer dialog's body: offers the chosen video on YouTube; closing it clears the choice. */
@Composable
fun YoutubeConfirmationContent(scale: Float, state: MutableState<String?>) {
    // While no video is chosen, the return leaves this body without drawing anything. Dismissing
    // the dialog sets the state to null, and the next recomposition removes the dialog.
    YouTubePlayerDialog(state.value ?: return, onDismiss = { state.value = null })
}
