/*
 * A movie's poster card in the grid, and the movie's full-screen details: the server's info and,
 * when TMDB knows the movie, its title, overview, logo, cast, trailers and backdrops. The rails'
 * tiles are the pieces beside this file (CastRowItemContent, TrailerItemContent,
 * MovieBackdropItemContent); a trailer opens the YouTube dialog.
 */
package com.os.player.ui.screens.movies

import android.content.res.Configuration
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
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
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.os.player.R
import com.os.player.data.models.Movie
import com.os.player.data.models.VodInfoResponse
import com.os.player.ui.components.YouTubePlayerDialog
import com.os.player.ui.viewmodel.HomeViewModel

/**
 * [showFavoriteIcon] is true while the categories show, [isEditMode] in edit mode; Left on the
 * first column with the categories hidden calls [onShowCategories], which shows them.
 */
@Composable
fun MovieVerticalGridCard(
    movie: Movie,
    viewModel: HomeViewModel,
    index: Int,
    isSelected: Boolean,
    showFavoriteIcon: Boolean,
    isEditMode: Boolean,
    modifier: Modifier = Modifier,
    onFocus: (Boolean) -> Unit,
    onShowCategories: () -> Unit,
    onClick: () -> Unit
) {
    // Asks the view model for a cleaned name each time the card gets a movie that is not equal to
    // the previous one; the answer arrives later through resolvedCleanNames.
    LaunchedEffect(movie) { fetchCleanMovieName(viewModel, movie) }
    val interactionSource = remember { MutableInteractionSource() }
    // Focus is read from the same interaction source that clickable uses below, so it follows the
    // card's own focus.
    val isFocused by interactionSource.collectIsFocusedAsState()
    val resolvedNames by viewModel.resolvedCleanNames.collectAsState()
    // The first match wins: the resolved map, which recomposes the card when it changes, then the
    // view model's getCleanName lookup, then the raw name, then an empty string. A name that is in
    // neither the map nor the lookup shows as the raw name.
    val displayName = resolvedNames[movie.name] ?: viewModel.getCleanName(movie.name) ?: movie.name ?: ""
    // A card is outlined while it has focus or while the caller marks it selected, so the
    // selection stays visible when focus is elsewhere.
    val highlighted = isFocused || isSelected
    // clickable has no indication, so the poster's white border is the only focus and selection
    // cue.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .onFocusChanged { onFocus(it.isFocused) }
            .onKeyEvent(MovieVerticalGridCardKeyHandler(showFavoriteIcon, isEditMode, index, onShowCategories))
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick)
            .padding(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The box keeps a 2:3 poster shape at any column width; when the card is not highlighted,
        // the border is zero wide and transparent.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(2f / 3f)
                .clip(RoundedCornerShape(8.dp))
                .background(Color(0xFF16213E))
                .border(if (highlighted) 3.dp else 0.dp, if (highlighted) Color.White else Color.Transparent, RoundedCornerShape(8.dp))
        ) {
            // A null or blank icon URL loads the placeholder drawable directly, and the same
            // drawable shows while loading and on error.
            AsyncImage(
                model = movie.streamIcon?.takeIf { it.isNotBlank() } ?: R.drawable.poster_placeholder,
                contentDescription = movie.name,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                placeholder = painterResource(R.drawable.poster_placeholder),
                error = painterResource(R.drawable.poster_placeholder)
            )
            // The heart shows only when the caller allows it and the movie is a favourite.
            if (showFavoriteIcon && movie.isFavorite) {
                Icon(Icons.Default.Favorite, null, tint = Color.Red, modifier = Modifier.align(Alignment.TopEnd).padding(6.dp).size(18.dp))
            }
        }
        // The minimum height keeps space for the name even when it is short or empty.
        Text(
            displayName,
            color = Color.White,
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 4.dp).heightIn(min = 32.dp)
        )
    }
}

/** [onPlayMovie] gets the stream id; Back and the back button call [onBack]. */
@Composable
fun MovieDetailsScreen(
    movie: Movie,
    vodInfo: VodInfoResponse?,
    viewModel: HomeViewModel,
    onBack: () -> Unit,
    onPlayMovie: (streamId: String) -> Unit
) {
    // Info loaded for another movie (the last focused card's) is not shown here.
    val currentId by viewModel.currentVodInfoId.collectAsState()
    // The view model holds details for one movie at a time, keyed by an id string; this movie's
    // streamId as a string must equal it, or the TMDB data, the logo and the server info below all
    // become null.
    val isMatchingId = currentId == movie.streamId.toString()
    val tmdb = viewModel.currentTmdbMovie.collectAsState().value.takeIf { isMatchingId }
    val logo = viewModel.currentVodLogo.collectAsState().value.takeIf { isMatchingId }
    val info = vodInfo?.info.takeIf { isMatchingId }
    // Seeded from the movie once per streamId; later changes to movie.isFavorite for the same id
    // do not reset it, so the button below flips this copy and the view model together.
    val isFavorite = remember(movie.streamId) { mutableStateOf(movie.isFavorite) }
    // Passed to the media rail's tiles; while it is null, the background falls back to the other
    // sources, and it starts over as null when a different movie opens.
    val currentBackdropUrl = remember(movie.streamId) { mutableStateOf<String?>(null) }
    val youtubeKey = remember { mutableStateOf<String?>(null) }
    val playFocusRequester = remember { FocusRequester() }
    // In television UI mode the on-screen back button is not drawn; BackHandler below still
    // handles Back.
    val isTv = (LocalConfiguration.current.uiMode and Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION
    // A system property can replace the image base; when it is unset, the default is used.
    val imageBase = System.getProperty("os.player.tmdb.image.url", "https://image.tmdb.org/t/p/")

    // Runs once on entry to put focus on Watch now; runCatching drops the exception that
    // requestFocus throws when the requester is not attached yet.
    LaunchedEffect(Unit) { runCatching { playFocusRequester.requestFocus() } }
    BackHandler(onBack = onBack)
    // While youtubeKey holds a key, the YouTube dialog is composed with it; its dismiss callback
    // sets the key back to null, which removes the dialog.
    youtubeKey.value?.let { key -> YouTubePlayerDialog(key) { youtubeKey.value = null } }

    // Fallbacks in order: a non-blank TMDB title, the server's name, the movie's own name, then an
    // empty string. A blank TMDB title is skipped, but a blank server name is not.
    val title = tmdb?.title?.takeIf { it.isNotBlank() } ?: info?.name ?: movie.name ?: ""
    Box(modifier = Modifier.fillMaxSize()) {
        AsyncImage(
            model = currentBackdropUrl.value ?: tmdb?.backdropPath?.let { "${imageBase}w780$it" } ?: info?.coverBig ?: movie.streamIcon,
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
            alpha = 0.3f
        )
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 48.dp, vertical = 32.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // A non-blank logo image takes the place of the title text; otherwise the title shows
            // in upper case.
            if (!logo.isNullOrBlank()) {
                AsyncImage(
                    model = logo,
                    contentDescription = title,
                    modifier = Modifier.height(80.dp).fillMaxWidth(0.4f),
                    contentScale = ContentScale.Fit,
                    alignment = Alignment.CenterStart
                )
            } else {
                Text(title.uppercase(), color = Color.White, fontSize = 32.sp, fontWeight = FontWeight.ExtraBold, maxLines = 2)
            }
            // Missing parts are dropped before joining, so with only a rating of 7.5 the line
            // reads "★ 7.5", and with neither part it is empty.
            Text(
                listOfNotNull(info?.releaseDate, movie.rating?.takeIf { it.isNotBlank() }?.let { "★ $it" }).joinToString("  •  "),
                color = Color.White.copy(alpha = 0.7f),
                fontSize = 16.sp
            )
            // A non-blank TMDB overview wins over the server's plot; with neither, the loading
            // string stays.
            Text(
                tmdb?.overview?.takeIf { it.isNotBlank() } ?: info?.plot ?: stringResource(R.string.plot_loading),
                color = Color.White.copy(alpha = 0.9f),
                fontSize = 16.sp,
                lineHeight = 24.sp,
                modifier = Modifier.fillMaxWidth(0.65f)
            )
            // The director and cast lines are left out when their values are null or blank.
            info?.director?.takeIf { it.isNotBlank() }?.let {
                Text("${stringResource(R.string.director_label)}: $it", color = Color.White.copy(alpha = 0.6f), fontSize = 14.sp)
            }
            info?.cast?.takeIf { it.isNotBlank() }?.let {
                Text("${stringResource(R.string.cast_label)}: $it", color = Color.White.copy(alpha = 0.6f), fontSize = 14.sp, maxLines = 2)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                // Watch now carries the requester that the entry effect focuses, and it passes the
                // stream id as a string.
                ButtonWithFocus(stringResource(R.string.action_watch_now), Icons.Default.PlayArrow, Modifier.focusRequester(playFocusRequester), true) {
                    onPlayMovie(movie.streamId.toString())
                }
                ButtonWithFocus(
                    stringResource(if (isFavorite.value) R.string.action_remove_favorite else R.string.action_add_favorite),
                    if (isFavorite.value) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                    Modifier,
                    false,
                    tint = if (isFavorite.value) Color.Red else Color.White
                ) {
                    // The local flag flips first, so the label, icon and tint change at once; then
                    // the view model gets the new value.
                    isFavorite.value = !isFavorite.value
                    viewModel.toggleMovieFavorite(movie.streamId, isFavorite.value)
                }
                if (!isTv) ButtonWithFocus(stringResource(R.string.back), Icons.Default.ArrowBack, Modifier, false, onClick = onBack)
            }

            // Cast is capped at 15 entries and backdrops at 10; a missing list counts as empty,
            // and an empty list hides its rail.
            val cast = tmdb?.credits?.cast?.take(15).orEmpty()
            DetailsRail(stringResource(R.string.details_cast), cast.isNotEmpty()) {
                val castItem = CastRowItemContent(cast)
                items(cast.size, contentType = CastRowItemContentType(CastNullContentType, cast)) { castItem(this, it) }
            }
            // Only videos whose type is exactly "Trailer" or "Teaser" are kept.
            val trailers = tmdb?.videos?.results?.filter { it.type == "Trailer" || it.type == "Teaser" }.orEmpty()
            DetailsRail(stringResource(R.string.details_trailers), trailers.isNotEmpty()) {
                val trailerItem = TrailerItemContent(trailers, youtubeKey)
                // Each trailer is keyed by its video key; LazyRow needs unique keys, so two
                // entries with the same key would throw.
                items(trailers.size, TrailerItemKey({ it.key }, trailers), TrailerItemContentType(TrailerNullContentType, trailers)) {
                    with(trailerItem) { TrailerItem(it) }
                }
            }
            val backdrops = tmdb?.images?.backdrops?.take(10).orEmpty()
            DetailsRail(stringResource(R.string.details_media), backdrops.isNotEmpty()) {
                // The tiles share currentBackdropUrl, which the background reads first.
                items(backdrops.size) { MovieBackdropItemContent(backdrops, it, currentBackdropUrl) }
            }
        }
    }
}

@Composable
private fun DetailsRail(title: String, visible: Boolean, content: LazyListScope.() -> Unit) {
    // A hidden rail emits nothing, neither the title nor the row. The title and the row land in
    // the caller's Column as two separate children, so each takes its 16 dp spacing.
    if (!visible) return
    Text(title, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
    LazyRow(horizontalArrangement = Arrangement.spacedBy(16.dp), content = content)
}
