/*
 * Adds rows of fixed-width tiles to a lazy list for a series screen, each tile sized with the
 * ASPECT_OF_16_9 ratio: a mixed row of posters and backdrops, a single trailer tile, and rows of
 * focusable backdrops. Each helper is an extension on LazyListScope, so it must be called inside a
 * lazy list's content block. The caller supplies the tile width and any MutableState. Trailer
 * tiles only set the shared showYoutubeConfirmation flag to true, and nothing here reads that flag
 * or sets it back to false. Backdrop rows report the focused entry through a callback instead, so
 * the caller decides what changes.
 */
package com.os.player.ui.screens.series

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Icon
import androidx.tv.material3.IconButton

// Reads and writes the state that shows the YouTube confirmation.
private fun isYoutubeConfirmationShown(state: MutableState<Boolean>): Boolean = state.value

private fun setYoutubeConfirmationShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun selectedTextValue(state: MutableState<String>): String = state.value

/**
 * Draws one tile per element of an untyped list and picks the content from the element's runtime
 * type and fields. An element that matches no branch, such as an XtreamStream whose streamType is
 * not "backdrops", still gets an empty Box of the same size, so the row keeps even spacing. No key
 * is passed to items, so tiles are identified by their position.
 */
private fun androidx.compose.foundation.lazy.LazyListScope.addListItems(
        list: List<Any>,
        itemWidth: Dp,
        showYoutubeConfirmation: MutableState<Boolean>
    ) {
        items(list) { item ->
            Box(modifier = Modifier.width(itemWidth).aspectRatio(ASPECT_OF_16_9)) {
                // The branches are tested in order and the first match wins, with no else branch.
                when {
                    item is TmdbMovie -> {
                        // Movie posters are built from the W342 poster base, while backdrops
                        // further down use the W300 base. Both images fill the whole tile.
                        val url = NetworkConstants.imageUrl(
                            NetworkConstants.TMDB_IMAGE_BASE_POSTER_W342,
                            item.posterPath,
                        )
                        Thumbnail(
                            url = url,
                            modifier = Modifier.fillMaxSize(),
                        )
                    }

                    // Only XtreamStream entries tagged with the exact text "backdrops" get an
                    // image, and their streamIcon is used as the address unchanged.
                    item is XtreamStream && item.streamType == "backdrops" -> {
                        val url = item.streamIcon
                        Thumbnail(
                            url = url,
                            modifier = Modifier.fillMaxSize(),
                        )
                    }

                    // The two TmdbBackdrop branches split on whether filePath is blank, so every
                    // backdrop matches exactly one of them. A path made only of spaces counts as
                    // blank and shows the play button instead of an image.
                    item is TmdbBackdrop && item.filePath.isNotBlank() -> {
                        val url =
                            NetworkConstants.imageUrl(
                                NetworkConstants.TMDB_IMAGE_BASE_W300,
                                item.filePath,
                            )
                        Thumbnail(
                            url = url,
                            modifier = Modifier.fillMaxSize(),
                        )
                    }

                    item is TmdbBackdrop && item.filePath.isBlank() -> {
                        // A backdrop without a file stands for the trailer entry.
                        IconButton(
                            onClick = {
                                setYoutubeConfirmationShown(showYoutubeConfirmation, true)
                            },
                            modifier = Modifier.fillMaxSize(),
                        ) {
                            Icon(
                                imageVector = Icons.Filled.PlayArrow,
                                contentDescription = null,
                            )
                        }
                    }
                }
            }
        }
    }

/**
 * Emits a single tile: a Thumbnail with no URL as the background, with a red play button drawn
 * over it. Clicking the button writes true to the state directly, which is the same write the
 * setter performs. The title becomes the icon's content description, so accessibility services
 * announce it.
 */
private fun androidx.compose.foundation.lazy.LazyListScope.addYoutubeItem(
        itemWidth: Dp,
        title: String,
        showYoutubeConfirmation: MutableState<Boolean>
    ) {
        item {
            Box(modifier = Modifier.width(itemWidth).aspectRatio(ASPECT_OF_16_9)) {
                Box(modifier = Modifier.fillMaxSize()) {
                    Thumbnail(
                        url = null,
                        modifier = Modifier.width(itemWidth),
                    )
                    Box(
                        modifier = Modifier.width(itemWidth),
                        contentAlignment = Alignment.Center,
                    ) {
                        IconButton(
                            onClick = {
                                showYoutubeConfirmation.value = true
                            },
                            colors =
                                androidx.tv.material3.IconButtonDefaults.colors(Color.Red),
                        ) {
                            // The nested paddings place 10dp and then 2dp around the 26dp icon, so
                            // the button content is 26 + 2×2 + 2×10 = 50dp across.
                            Box(
                                modifier = Modifier.padding(PaddingValues(10.dp)),
                                contentAlignment = Alignment.Center,
                            ) {
                                Box(
                                    modifier =
                                        Modifier
                                            .padding(PaddingValues(2.dp)),
                                    contentAlignment = Alignment.Center,
                                ) {
                                    Icon(
                                        imageVector = Icons.Filled.PlayArrow,
                                        contentDescription = title,
                                        tint = Color.White,
                                        modifier =
                                            Modifier
                                                .width(26.dp)
                                                .height(26.dp),
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }

/**
 * Focus drives the caller here rather than clicks. Each time a tile gains focus, onBackdropChange
 * receives its backdrop, and losing focus calls nothing. A blank filePath gives a null url instead
 * of a built address, so the Thumbnail has nothing to load.
 */
private fun androidx.compose.foundation.lazy.LazyListScope.addBackdropItems(
        list: List<TmdbBackdrop>,
        itemWidth: Dp,
        onBackdropChange: (TmdbBackdrop) -> Unit,
    ) {
        items(list) { backdrop ->
            val url =
                if (backdrop.filePath.isBlank()) {
                    null
                } else {
                    NetworkConstants.imageUrl(
                        NetworkConstants.TMDB_IMAGE_BASE_W300,
                        backdrop.filePath,
                    )
                }
            Thumbnail(
                url = url,
                modifier =
                    Modifier
                        .width(itemWidth)
                        .aspectRatio(ASPECT_OF_16_9)
                        .onFocusChanged { focusState ->
                            if (focusState.isFocused) onBackdropChange(backdrop)
                        },
            )
        }
    }

/**
 * Behaves like the TMDB backdrop row and reports each Xtream entry when it gains focus. Unlike
 * that row, streamIcon is passed through without any blank check.
 */
private fun androidx.compose.foundation.lazy.LazyListScope.addXtreamBackdropItems(
        xtreamBackdrops: List<XtreamStream>,
        itemWidth: Dp,
        onBackdropChange: (XtreamStream) -> Unit
    ) {
        items(xtreamBackdrops) { xtream ->
            Thumbnail(
                url = xtream.streamIcon,
                modifier =
                    Modifier
                        .width(itemWidth)
                        .aspectRatio(ASPECT_OF_16_9)
                        .onFocusChanged { if (it.isFocused) onBackdropChange(xtream) },
            )
        }
    }
