/*
 * Draws a full-screen backdrop image for a series and darkens it with two gradient layers stacked
 * above it. All three children fill the same Box and are painted in declaration order, so the
 * bottom-left corner gets both overlays and is the darkest area.
 */
package com.os.player.ui.screens.series

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import coil.compose.AsyncImage
import coil.request.ImageRequest

@Composable
internal fun AnimatedVisibilityScope.SeriesDetailsBackdrop(
    backdropUrl: MutableState<String?>,
) {
    // Coil's ImageRequest builder needs the Context.
    val context = LocalContext.current

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        // Reading backdropUrl.value here makes this composable recompose and reload the image
        // whenever the state changes; the decode size is fixed at 1280 by 720 instead of the
        // layout size.
        AsyncImage(
            model = ImageRequest.Builder(context)
                .data(backdropUrl.value)
                .crossfade(true)
                .size(1280, 720)
                .build(),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
            alpha = 0.9f,
        )

        // Readability overlays: a horizontal gradient runs from BgDark on the
        // left to Transparent on the right, while a vertical gradient fades
        // from transparent at the top to BgDark at the bottom.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    brush = androidx.compose.ui.graphics.Brush.horizontalGradient(
                        colorStops = arrayOf(
                            0f to BgDark,
                            0.30f to BgDark.copy(alpha = 0.80f),
                            0.80f to Color.Transparent,
                        ),
                    ),
                ),
        )
        // Stop positions are fractions of the height: on a 1000 px tall screen the top 400 px stay
        // clear and the bottom 200 px are at least 80% opaque BgDark.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    brush = androidx.compose.ui.graphics.Brush.verticalGradient(
                        colorStops = arrayOf(
                            0f to Color.Transparent,
                            0.40f to Color.Transparent,
                            0.80f to BgDark.copy(alpha = 0.80f),
                            1f to BgDark,
                        ),
                    ),
                ),
        )
    }
}
