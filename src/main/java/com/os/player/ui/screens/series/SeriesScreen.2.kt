/*
 * Draws one series poster card for a grid driven by directional keys: a poster image that scales
 * up when focused, with an optional border and a two-line title below it. The card owns its own
 * interaction source, so focus, click and key handling all read one shared focused state. It
 * reports every focus change to the parent and asks the view model to resolve a clean title.
 * Resolved titles come back through a collected state map, and the card recomposes when they
 * arrive. The left key on the edge column and the confirm keys are handed to parent callbacks.
 */
package com.os.player.ui.screens.series

import androidx.compose.animation.core.animateFloatAsState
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
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.os.player.R
import com.os.player.data.models.Series
import com.os.player.ui.viewmodel.HomeViewModel

/**
 * When focusDisabled is true the card gets neither focusable nor clickable, and its key handler
 * returns false for every event, so the card only displays and never takes input.
 */
@Composable
fun SeriesPosterCard(
    series: Series,
    viewModel: HomeViewModel,
    index: Int,
    selected: Boolean,
    isLeftEdge: Boolean,
    focusDisabled: Boolean = false,
    modifier: Modifier = Modifier,
    onFocusChange: (Boolean) -> Unit,
    onLeftEdgeClick: () -> Unit,
    onClick: () -> Unit
) {
    // The same source is passed to focusable and to clickable, so collectIsFocusedAsState sees the
    // focus that focusable emits; remember keeps it across recompositions.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    
    // Tell parent when this card gains/loses focus
    LaunchedEffect(isFocused) {
        // The effect also runs on first composition with false, so the parent hears the initial
        // unfocused state before any change.
        onFocusChange(isFocused)
    }
    
    // Smooth scale animation for focus
    val scale by animateFloatAsState(
        targetValue = if (isFocused) 1.05f else 1.0f
    )

    // White border when focused or selected, none otherwise
    val borderColor = if (isFocused || selected) Color.White else Color.Transparent
    // A zero width with a transparent colour draws no outline, so plain cards show no border at
    // all.
    val borderWidth = if (isFocused || selected) 3.dp else 0.dp

    // Get clean display name - reactive to state changes
    val resolvedNames by viewModel.resolvedCleanNames.collectAsState()
    // The title is picked in order: the resolved map entry keyed by series.name, then
    // getCleanName, then the raw name, then an empty string. Before resolution finishes, the
    // getCleanName result shows; once the map gains the entry, the collected state recomposes the
    // card and the title switches.
    val displayName = (resolvedNames[series.name] ?: viewModel.getCleanName(series.name) ?: series.name ?: "")
    
    // Request name resolution when this card is shown
    LaunchedEffect(series.name) {
        // The key is series.name, so the request is sent again only when the name changes, not on
        // every recomposition.
        viewModel.requestNameResolution(series)
    }
    
    
    val configuration = LocalConfiguration.current
    val uiMode = configuration.uiMode
    // Background: gradient normally, solid colour when focused or selected
    val tvBgModifier = if (isFocused || selected) {
        // This modifier is applied after the clip, so both the solid fill and the gradient follow
        // the 8.dp rounded corners.
        Modifier.background(Color(0xFF1E2A3A))
    } else {
        Modifier.background(
            Brush.verticalGradient(
                colors = listOf(
                    Color(0xFF16213E),
                    Color(0xFF0F1923),
                    Color(0xFF0A0A0F)
                )
            )
        )
    }

    // Scale comes before padding, so the whole card, padding included, grows by 5 percent around
    // its centre when focused.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .scale(scale)
            .then(if (!focusDisabled) Modifier.focusable(interactionSource = interactionSource) else Modifier)
            .then(if (!focusDisabled) Modifier.clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick
            ) else Modifier)
            .padding(4.dp)
            .onKeyEvent { event ->
                // Left on the first column hands focus back to the side menu
                if (focusDisabled || event.type != KeyEventType.KeyDown) {
                    // Only KeyDown events are handled; if key-up events were also handled, one
                    // press would call the callbacks twice.
                    false
                } else when (event.key) {
                    // Left is consumed only on the edge column. Elsewhere it returns false, so
                    // normal focus search moves to the neighbouring card.
                    Key.DirectionLeft -> if (isLeftEdge) {
                        onLeftEdgeClick()
                        true
                    } else {
                        false
                    }
                    // Center and Enter call onClick directly and consume the event.
                    Key.DirectionCenter, Key.Enter -> {
                        onClick()
                        true
                    }
                    else -> false
                }
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Poster image
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(2f / 3f)
                .clip(RoundedCornerShape(8.dp))
                .then(tvBgModifier)
                .border(
                    width = borderWidth,
                    color = borderColor,
                    shape = RoundedCornerShape(8.dp)
                ),
            contentAlignment = Alignment.TopStart
        ) {
            // A null or blank cover loads the placeholder drawable as the data itself, and the
            // placeholder and error painters cover loading and failed URLs, so the poster area
            // shows the placeholder in those cases too.
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(if (series.cover.isNullOrBlank()) R.drawable.poster_placeholder else series.cover)
                    .crossfade(true)
                    .build(),
                contentDescription = series.name,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.FillBounds,
                placeholder = painterResource(id = R.drawable.poster_placeholder),
                error = painterResource(id = R.drawable.poster_placeholder)
            )

        }

        // Title below poster
        Spacer(modifier = Modifier.height(4.dp))
        // The minimum height of 32.dp leaves room for two 14.sp lines, so cards with one-line and
        // two-line titles keep the same height.
        Text(
            text = displayName,
            color = Color.White,
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
            lineHeight = 14.sp,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.heightIn(min = 32.dp)
        )
    }
}
