/*
 * What the tile rows of SeriesScreenPanels.kt draw and read: a 16:9 tile ratio, an image tile and
 * the three kinds of entries those rows take.
 */
package com.os.player.ui.screens.series

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage

const val ASPECT_OF_16_9 = 16f / 9f

/** A poster of a TMDB movie. */
data class TmdbMovie(val posterPath: String? = null)

/** An Xtream entry with an icon; the rows show those of type "backdrops". */
data class XtreamStream(val streamType: String = "", val streamIcon: String? = null)

/** A TMDB backdrop; one without a file stands for the trailer. */
data class TmdbBackdrop(val filePath: String = "")

/** An image filling its tile; nothing is drawn without a URL. */
@Composable
fun Thumbnail(url: String?, modifier: Modifier) {
    AsyncImage(model = url, contentDescription = null, modifier = modifier, contentScale = ContentScale.Crop)
}
