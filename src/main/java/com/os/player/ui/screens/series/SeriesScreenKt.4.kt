/*
 * Renders the main detail panel for a series. It is a scrollable column over the left 60% of the
 * screen with a logo or title, a stats row, the plot and credits, the action buttons, and optional
 * cast, trailer and backdrop rails. Data is merged by priority from three sources: the TMDB detail
 * and logo flows collected from HomeViewModel, the optional series JSON (mainly its "info"
 * object), and the Series model itself. User actions leave through the callbacks and the view
 * model's favorite toggle. On non-TV devices a focus-aware back overlay is drawn above the column.
 */
package com.os.player.ui.screens.series

import android.content.res.Configuration
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.zIndex
import coil.compose.AsyncImage
import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.os.player.R
import com.os.player.data.models.Series
import com.os.player.ui.screens.movies.ButtonWithFocus
import com.os.player.ui.viewmodel.HomeViewModel
import java.util.Locale

/**
 * Every dp and sp size is multiplied by scale, so with a scale of 1.5 a padding of 16.dp becomes
 * 24.dp. The two collected flows make the panel recompose whenever the logo or the TMDB detail in
 * the view model changes.
 */
@Composable
fun SeriesMainInfoContent(
    series: Series,
    seriesJson: JsonObject?,
    viewModel: HomeViewModel,
    scale: Float = 1f,
    onPlayS1E1: () -> Unit,
    onShowEpisodes: () -> Unit,
    onDismiss: () -> Unit,
    onBackdropChange: (String) -> Unit
) {
    // Extra metadata comes from the optional series JSON payload.
    val infoJson = seriesJson?.get("info")?.takeIf { it.isJsonObject }?.asJsonObject
    // Keyed on seriesId, so showing a different series resets the flag from that series'
    // isFavorite. Recompositions for the same series keep the locally toggled value.
    val isFavorite = remember(series.seriesId) { mutableStateOf(series.isFavorite) }
    val mainFocusRequester = remember { FocusRequester() }
    val currentLogo = viewModel.currentSeriesLogo.collectAsState()
    val tmdbDetail by viewModel.currentTmdbTv.collectAsState()

    // A non-null value opens the dialog below. The same state object is passed to the dialog
    // content and both trailer rows, so any of them can set or clear it.
    val youtubeConfirmation = remember { mutableStateOf<String?>(null) }
    if (youtubeConfirmation.value != null) {
        // Dismissing the dialog resets the state to null, which removes the Dialog on the next
        // recomposition.
        Dialog(onDismissRequest = { youtubeConfirmation.value = null }) {
            YoutubeConfirmationContent(scale, youtubeConfirmation)
        }
    }

    // Keyed on Unit, so it runs once when the panel enters composition and not on later
    // recompositions. The requester it receives is the one attached to the episodes button further
    // down.
    LaunchedEffect(Unit) {
        requestSeasonFocus(mainFocusRequester)
    }

    val posterPath = tmdbDetail?.posterPath?.let { "${NetworkConstants.TMDB_IMAGE_BASE}w500$it" }
        ?: infoJson?.get("cover").safeString()
        ?: series.cover

    // Main poster/metadata column.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(start = 16.dp * scale, top = 10.dp * scale, end = 64.dp * scale, bottom = 10.dp * scale)
    ) {
        // TV devices report UI_MODE_TYPE_TELEVISION.
        val isTv = (LocalConfiguration.current.uiMode and Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION
        // Top padding is larger off TV because the back overlay sits at the top-left of the same
        // Box there. Padding is applied before verticalScroll, so it stays outside the scrolling
        // area.
        Column(
            modifier = Modifier
                .align(Alignment.TopStart)
                .fillMaxWidth(0.6f)
                .fillMaxHeight()
                .padding(
                    top = (if (isTv) 24 else 72).dp * scale,
                    bottom = 24.dp * scale
                )
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Being focusable lets this whole metadata block take focus as one unit, separate from
            // the button row.
            Column(
                modifier = Modifier.focusable(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Title/logo area.
                // The logo is preferred over plain text when available.
                if (!currentLogo.value.isNullOrBlank()) {
                    AsyncImage(
                        model = currentLogo.value,
                        contentDescription = series.name,
                        modifier = Modifier
                            .height(80.dp * scale)
                            .fillMaxWidth(0.6f),
                        contentScale = ContentScale.Fit,
                        alignment = Alignment.CenterStart
                    )
                } else {
                    // The name falls back from the model to the TMDB name to a fixed string.
                    // Kotlin's uppercase() is locale-invariant, so the result does not depend on
                    // the device language.
                    Text(
                        text = (series.name ?: tmdbDetail?.name ?: "DİZİ").uppercase(),
                        color = Color.White,
                        fontSize = 32.sp * scale,
                        fontWeight = FontWeight.ExtraBold,
                        letterSpacing = 1.sp,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                }

                Spacer(modifier = Modifier.height(12.dp * scale))
                
                // Key series stats row.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(16.dp * scale)
                ) {
                    // A missing releaseDate key yields an empty string, which hides the text.
                    val releaseDate = infoJson?.get("releaseDate").safeString() ?: ""
                    if (releaseDate.isNotBlank()) {
                        Text(releaseDate, color = Color.White.copy(alpha = 0.7f), fontSize = 16.sp * scale, fontWeight = FontWeight.Bold)
                    }
                    
                    val genre = infoJson?.get("genre").safeString() ?: ""
                    if (genre.isNotBlank()) {
                        Text("•", color = Color.White.copy(alpha = 0.5f))
                        // weight(1f, fill = false) lets a long genre shrink and ellipsize instead
                        // of pushing later items out of the row, without taking extra space when
                        // the genre is short.
                        Text(genre, color = Color.White.copy(alpha = 0.7f), fontSize = 16.sp * scale, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f, fill = false))
                    }
                    
                    // The season count is the number of keys in the JSON "episodes" object. For
                    // example, {"1": [...], "2": [...]} gives 2. Anything else, including a
                    // missing key or an array, gives 0 and hides the label.
                    val episodesCountVal = seriesJson?.get("episodes")
                    val seasonsCount = if (episodesCountVal != null && episodesCountVal.isJsonObject) {
                        episodesCountVal.asJsonObject.keySet().size
                    } else 0
                    
                    if (seasonsCount > 0) {
                        Text("•", color = Color.White.copy(alpha = 0.5f))
                        Text("$seasonsCount Sezon", color = Color.White.copy(alpha = 0.7f), fontSize = 16.sp * scale)
                    }
                    
                    // This badge has no condition and is drawn for every series.
                    Box(
                        modifier = Modifier
                            .border(1.dp, Color.White.copy(alpha = 0.5f), shape = RoundedCornerShape(4.dp * scale))
                            .padding(horizontal = 6.dp * scale, vertical = 2.dp * scale)
                    ) {
                        Text("HD", color = Color.White.copy(alpha = 0.8f), fontSize = 12.sp * scale, fontWeight = FontWeight.Bold)
                    }

                    // Rating chip.
                    val infoRating = infoJson?.get("rating").safeString() ?: series.rating?.toString()
                    if (!infoRating.isNullOrBlank()) {
                        // Text that cannot be parsed becomes 0, and only values above 0 show the
                        // chip, so "abc", "0" and a missing rating all hide it.
                        val ratingVal = infoRating.toFloatOrNull() ?: 0f
                        if (ratingVal > 0f) {
                            // Locale.US forces a dot as the decimal separator on every device. A
                            // rating of "7.26" renders as "7.3", and "8" renders as "8.0".
                            val formattedVal = String.format(Locale.US, "%.1f", ratingVal)
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(6.dp * scale)
                            ) {
                                Box(
                                    modifier = Modifier
                                        .background(Color(0xFFF5C518), shape = RoundedCornerShape(4.dp * scale))
                                        .padding(horizontal = 4.dp * scale, vertical = 2.dp * scale)
                                ) {
                                    Text("IMDb", color = Color.Black, fontSize = 10.sp * scale, fontWeight = FontWeight.ExtraBold)
                                }
                                Text(
                                    text = formattedVal,
                                    color = Color.White,
                                    fontSize = 16.sp * scale,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                        }
                    }
                }
                Spacer(modifier = Modifier.height(16.dp * scale))

                // Priority runs from the TMDB overview to the JSON plot to the model plot to a
                // fixed placeholder. The elvis operator only skips null, so the first non-null
                // value wins even if it is empty.
                val plotText = tmdbDetail?.overview ?: infoJson?.get("plot").safeString() ?: series.plot ?: "Özet yükleniyor..."
                Text(
                    text = plotText,
                    color = Color.White.copy(alpha = 0.9f),
                    fontSize = 16.sp * scale,
                    lineHeight = 24.sp * scale,
                    modifier = Modifier.fillMaxWidth(0.65f),
                    maxLines = 6,
                    overflow = TextOverflow.Ellipsis
                )
                Spacer(modifier = Modifier.height(16.dp * scale))

                // Cast and director both go through safeString, and a line is shown only when its
                // result is neither null nor blank.
                val castStr = infoJson?.get("cast").safeString()
                if (!castStr.isNullOrBlank()) {
                    Text(
                        text = "Oyuncu kadrosu: $castStr",
                        color = Color.White.copy(alpha = 0.6f),
                        fontSize = 14.sp * scale,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                }

                val directorStr = infoJson?.get("director").safeString()
                if (!directorStr.isNullOrBlank()) {
                    // This spacer sits inside the condition, so the gap exists only when a
                    // director line follows.
                    Spacer(modifier = Modifier.height(4.dp * scale))
                    Text(
                        text = "Yönetmen: $directorStr",
                        color = Color.White.copy(alpha = 0.6f),
                        fontSize = 14.sp * scale
                    )
                }
                Spacer(modifier = Modifier.height(32.dp * scale))
            }

            // Action buttons.
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(16.dp * scale)
            ) {

                // Plays the first episode of the first season.
                ButtonWithFocus(stringResource(R.string.action_watch_now), Icons.Default.PlayArrow, Modifier, true, onClick = onPlayS1E1)

                // Entry point into the season/episode picker.
                ButtonWithFocus(stringResource(R.string.series_episodes_more), Icons.Default.List, Modifier.focusRequester(mainFocusRequester), true, onClick = onShowEpisodes)

                // Favorite state is local UI state mirrored into the HomeViewModel update call.
                ButtonWithFocus(
                    if (isFavorite.value) stringResource(R.string.action_remove_favorite) else stringResource(R.string.action_add_favorite),
                    if (isFavorite.value) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                    Modifier,
                    false,
                    tint = if (isFavorite.value) Color.Red else Color.White,
                    onClick = {
                        isFavorite.value = !isFavorite.value
                        viewModel.toggleSeriesFavorite(series.seriesId, isFavorite.value)
                    }
                )

                // Non-TV layouts get an explicit back button.
                if (!isTv) {
                    // TV layouts omit this button. Dismissal there has to come from outside this
                    // composable.
                    ButtonWithFocus(stringResource(R.string.back), Icons.Default.ArrowBack, Modifier, false, onClick = onDismiss)
                }
            }
            
            Spacer(modifier = Modifier.height(48.dp * scale))

            // Cast rail.
            val castList = tmdbDetail?.credits?.cast?.take(15)
            if (!castList.isNullOrEmpty()) {
                Text(
                    text = stringResource(R.string.details_cast),
                    color = Color.White,
                    fontSize = 20.sp * scale,
                    fontWeight = FontWeight.Bold
                )
                Spacer(modifier = Modifier.height(12.dp * scale))

                // The rail is driven by a count, and castItem receives castList, so each item
                // lambda gets an index into that same capped list.
                val castItemContent: @Composable LazyItemScope.(Int) -> Unit = castItem(castList, scale)
                LazyRow(horizontalArrangement = Arrangement.spacedBy(16.dp * scale)) {
                    items(castList.size, itemContent = castItemContent)
                }
                Spacer(modifier = Modifier.height(24.dp * scale))
            }

            // Trailer rail.
            val trailers = tmdbDetail?.videos?.results?.filter {
                it.type == "Trailer" || it.type == "Teaser"
            }

            // An explicit JSON null is filtered out before asString, so it counts the same as a
            // missing key.
            val youtubeTrailer = infoJson?.get("youtube_trailer")?.takeIf { !it.isJsonNull }?.asString

            // TMDB trailers take priority. The JSON trailer rail is used only when the filtered
            // TMDB list is null or empty.
            if (!trailers.isNullOrEmpty()) {
                Text(
                    text = stringResource(R.string.details_trailers),
                    color = Color.White,
                    fontSize = 20.sp * scale,
                    fontWeight = FontWeight.Bold
                )
                Spacer(modifier = Modifier.height(12.dp * scale))

                val trailerRow: LazyListScope.() -> Unit = trailerRow(trailers, scale, youtubeConfirmation)
                LazyRow(horizontalArrangement = Arrangement.spacedBy(16.dp * scale), content = trailerRow)

                Spacer(modifier = Modifier.height(24.dp * scale))
            } else if (!youtubeTrailer.isNullOrBlank()) {
                Text(stringResource(R.string.details_trailers_short), color = Color.White, fontSize = 20.sp * scale, fontWeight = FontWeight.Bold)
                Spacer(modifier = Modifier.height(12.dp * scale))

                // Receives the same confirmation state as the TMDB trailer row, so both rails feed
                // the one dialog at the top.
                val shortTrailerRow: LazyListScope.() -> Unit = shortTrailerRow(youtubeTrailer, scale, youtubeConfirmation)
                LazyRow(horizontalArrangement = Arrangement.spacedBy(16.dp * scale), content = shortTrailerRow)
                Spacer(modifier = Modifier.height(24.dp * scale))
            }

            // Backdrop rail uses TMDB images, falling back to the backdrop paths from the series JSON.
            val backdrops = tmdbDetail?.images?.backdrops?.take(10)

            // Both shapes of backdrop_path are normalized to a list. An array keeps only its
            // primitive elements, so ["a.jpg", {}, "b.jpg"] becomes ["a.jpg", "b.jpg"]. A single
            // primitive becomes a one-item list. Null, JsonNull and objects become empty.
            val xtreamBackdrops: List<String> = when (val backdrop = infoJson?.get("backdrop_path")) {
                null, is JsonNull -> emptyList()
                is JsonArray -> backdrop.mapNotNull { element ->
                    if (!element.isJsonPrimitive) null else element.asString
                }
                else -> when {
                    backdrop.isJsonPrimitive -> listOf(backdrop.asString)
                    else -> emptyList()
                }
            }

            // The fallback list is computed every time, but it is shown only when TMDB supplies no
            // backdrops.
            if (!backdrops.isNullOrEmpty()) {
                Text(stringResource(R.string.details_media), color = Color.White, fontSize = 20.sp * scale, fontWeight = FontWeight.Bold)
                Spacer(modifier = Modifier.height(12.dp * scale))

                // onBackdropChange is passed through unchanged, so selecting a backdrop in either
                // rail reports its path to the caller.
                val backdropRow: LazyListScope.() -> Unit = backdropRow(backdrops, scale, onBackdropChange)
                LazyRow(horizontalArrangement = Arrangement.spacedBy(16.dp * scale), content = backdropRow)
                Spacer(modifier = Modifier.height(24.dp * scale))
            } else if (xtreamBackdrops.isNotEmpty()) {
                Text(stringResource(R.string.details_media), color = Color.White, fontSize = 20.sp * scale, fontWeight = FontWeight.Bold)
                Spacer(modifier = Modifier.height(12.dp * scale))

                val fallbackBackdropRow: LazyListScope.() -> Unit = fallbackBackdropRow(xtreamBackdrops, scale, onBackdropChange)
                LazyRow(horizontalArrangement = Arrangement.spacedBy(16.dp * scale), content = fallbackBackdropRow)
                Spacer(modifier = Modifier.height(24.dp * scale))
            }
        }

        // Non-TV layouts get a back button overlay.
        if (!isTv) {
            // One interaction source feeds both focusable and clickable, so the focus state
            // collected here reflects this exact box.
            val interactionSource = remember { MutableInteractionSource() }
            val isFocused by interactionSource.collectIsFocusedAsState()
            // The background animates between the two colors as focus enters or leaves, instead of
            // switching instantly.
            val buttonBackground by animateColorAsState(if (isFocused) PrimaryBlue else Color.White.copy(alpha = 0.1f))

            // zIndex 30 draws the overlay above the scrolling column, which shares the TopStart
            // corner of the same Box.
            Row(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(start = 8.dp * scale, top = 6.dp * scale)
                    .zIndex(30f),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // indication = null removes the default press ripple, so the animated background
                // is the only visual feedback. Clipping comes before background, so the fill
                // follows the rounded shape.
                Box(
                    modifier = Modifier
                        .height(36.dp * scale)
                        .clip(RoundedCornerShape(18.dp * scale))
                        .background(buttonBackground)
                        .focusable(interactionSource = interactionSource)
                        .clickable(interactionSource = interactionSource, indication = null, onClick = { onDismiss() })
                        .padding(horizontal = 12.dp * scale),
                    contentAlignment = Alignment.Center
                ) {
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp * scale), verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Default.ArrowBack, contentDescription = stringResource(R.string.back), modifier = Modifier.size(18.dp * scale), tint = Color.White)
                        Text(stringResource(R.string.back), color = Color.White, fontSize = 12.sp * scale, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}
