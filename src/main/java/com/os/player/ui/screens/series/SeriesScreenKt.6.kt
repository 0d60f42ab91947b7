/*
 * Draws the episode browser for one series as a row split 35/65. The left side shows a logo image
 * or an uppercase title, a line with the release date and season count, and a season list. The
 * right side shows the episodes of the selected season. Series data arrives as a Gson JsonObject
 * plus a list of season numbers, while the logo, TMDB metadata, loaded series id and per-episode
 * progress are collected from HomeViewModel flows. The rows come from seasonListContent and
 * episodeListContent, which receive the LazyColumn scope explicitly. On non-television devices a
 * floating back button is drawn over everything.
 */
package com.os.player.ui.screens.series

import android.content.res.Configuration
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.google.gson.JsonObject
import com.os.player.R
import com.os.player.data.local.EpisodeProgress
import com.os.player.data.models.Series
import com.os.player.ui.viewmodel.HomeViewModel
import kotlinx.coroutines.CoroutineScope

@Composable
fun SeriesEpisodesContent(
    series: Series,
    seriesInfo: JsonObject?,
    seasons: List<Int>,
    currentSeasonNumber: Int?,
    scaleFactor: Float = 1f,
    onSeasonSelect: (Int) -> Unit,
    onPlayEpisode: (url: String, title: String, artwork: String) -> Unit,
    viewModel: HomeViewModel,
    onBack: () -> Unit
) {
    val sf = scaleFactor
    // Null when seriesInfo is null, has no "info" key, or that key is not a JSON object; it is
    // read only for the release date line.
    val info = seriesInfo?.get("info")?.takeIf { it.isJsonObject }?.asJsonObject

    val currentTmdbTv by viewModel.currentTmdbTv.collectAsState()
    val currentTmdbSeason by viewModel.currentTmdbSeason.collectAsState()
    val currentSeriesInfoId by viewModel.currentSeriesInfoId.collectAsState()
    // Starts as an empty map, so the episode list can draw before the progress flow emits for this
    // series id.
    val licenseProgress by viewModel.observeEpisodeProgressForSeries(series.seriesId).collectAsState(initial = emptyMap())

    // The episode list is rebuilt only when one of these keys changes, not on every recomposition.
    val episodes = remember(seriesInfo, currentSeriesInfoId, currentSeasonNumber, currentTmdbSeason, series.seriesId) {
        // Shows episodes only when the view model's loaded series id matches this series. For
        // example, seriesId 42 matches only "42", so data left from another series yields an empty
        // list instead.
        if (seriesInfo != null && currentSeriesInfoId == series.seriesId.toString()) {
            val episodesObj = seriesInfo.get("episodes")?.let { if (it.isJsonObject) it.asJsonObject else null }
            // Episodes are keyed by the season number as a string, so season 2 reads
            // episodes["2"]. A missing key, or a value that is not an array, gives an empty list.
            val seasonEpisodes = episodesObj?.get(currentSeasonNumber?.toString() ?: "")?.let { if (it.isJsonArray) it.asJsonArray else null }
            // Entries that are not objects are dropped, so every element handed to
            // episodeListContent is a JsonObject.
            seasonEpisodes?.filter { it.isJsonObject }?.map { it.asJsonObject } ?: emptyList()
        } else {
            emptyList()
        }
    }

    // Passed to seasonListContent; the LaunchedEffect below requests focus through it.
    val initialFocusRequester = remember { FocusRequester() }

    // Move focus to the season list once on first composition
    LaunchedEffect(Unit) {
        // requestFocus throws when the requester is not attached to a focusable node. runCatching
        // swallows that failure, so the first frame does not crash.
        runCatching { initialFocusRequester.requestFocus() }
    }

    // Masks uiMode down to its type bits. Television mode uses a smaller top padding and hides the
    // floating back button.
    val isTelevision = (LocalConfiguration.current.uiMode and Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION

    Box(modifier = Modifier.fillMaxSize()) {
        // The top padding is larger off TV, which leaves room for the back button placed 16dp*sf
        // from the top. With sf 1.5 it is 72dp on TV and 108dp elsewhere.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 48.dp * sf, top = if (isTelevision) 48.dp * sf else 72.dp * sf, end = 48.dp * sf, bottom = 48.dp * sf),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Left: series logo or title, info and season list (35%)
            Column(
                modifier = Modifier
                    .weight(0.35f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // When the logo URL is null or blank, the title text is drawn in its place.
                val tmdbSeriesLogo by viewModel.currentSeriesLogo.collectAsState()
                if (!tmdbSeriesLogo.isNullOrBlank()) {
                    coil.compose.AsyncImage(
                        model = tmdbSeriesLogo,
                        contentDescription = "Logo",
                        modifier = Modifier
                            .height((80 * sf).dp)
                            .fillMaxWidth(0.8f),
                        alignment = Alignment.CenterStart,
                        contentScale = ContentScale.Fit
                    )
                    Spacer(modifier = Modifier.height((12 * sf).dp))
                } else {
                    // Prefers the TMDB name, then the series name, then the generic label
                    // resource; the result is uppercased.
                    val realTitle = currentTmdbTv?.name ?: series.name
                    Text(
                        text = (realTitle ?: stringResource(R.string.series_label)).uppercase(),
                        color = Color.White,
                        fontSize = (28 * sf).sp,
                        fontWeight = FontWeight.Bold
                    )
                }

                // The date part is empty when info or its "releaseDate" key is missing. The count
                // comes from seasons.size, not from the JSON.
                Text(
                    text = "${info?.get("releaseDate").safeString() ?: ""}  •  ${seasons.size} Sezon",
                    color = Color.White.copy(alpha = 0.6f),
                    fontSize = (16 * sf).sp
                )
                Spacer(modifier = Modifier.height((32 * sf).dp))

                LazyColumn(
                    verticalArrangement = Arrangement.spacedBy((8 * sf).dp)
                ) {
                    // The LazyColumn's own scope is passed in, so the helper can add its items to
                    // this list.
                    seasonListContent(
                        seasons = seasons,
                        currentSeasonNumber = currentSeasonNumber,
                        seriesInfo = seriesInfo,
                        sf = sf,
                        focusRequester = initialFocusRequester,
                        onSeasonSelect = onSeasonSelect,
                        lazyListScope = this
                    )
                }
            }

            // The gap between the two columns scales with sf, like the outer padding.
            Spacer(modifier = Modifier.width(48.dp * sf))

            // Right: episode list of the selected season (65%)
            Column(
                modifier = Modifier
                    .weight(0.65f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // When no season is selected, the heading falls back to 1.
                Text(
                    text = stringResource(R.string.seasons_count, currentSeasonNumber ?: 1),
                    color = Color.White,
                    fontSize = (24 * sf).sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(modifier = Modifier.height((16 * sf).dp))

                // This scope is tied to the composition and is cancelled when the screen leaves;
                // it is handed to episodeListContent with the view model.
                val coroutineScope = rememberCoroutineScope()
                LazyColumn(
                    modifier = Modifier.fillMaxHeight(),
                    verticalArrangement = Arrangement.spacedBy((16 * sf).dp)
                ) {
                    // Receives the filtered episodes and the progress map collected above, so
                    // either one changing recomposes this list.
                    episodeListContent(
                        episodes = episodes,
                        sf = sf,
                        licenseProgress = licenseProgress,
                        currentTmdbSeason = currentTmdbSeason,
                        coroutineScope = coroutineScope,
                        viewModel = viewModel,
                        onPlayEpisode = onPlayEpisode,
                        currentSeasonNumber = currentSeasonNumber,
                        lazyListScope = this
                    )
                }
            }
        }

        // Floating Back Button for Non-TV Devices
        if (!isTelevision) {
            // One source is shared by focusable and clickable, so focus gained either way drives
            // the background colour.
            val backInteractionSource = remember { MutableInteractionSource() }
            val isBackFocused = backInteractionSource.collectIsFocusedAsState().value
            // Animates between PrimaryBlue when focused and 10% white when not.
            val backBg by animateColorAsState(if (isBackFocused) PrimaryBlue else Color.White.copy(alpha = 0.1f))

            // zIndex 30 keeps the button above the content Row that was drawn earlier in the same
            // Box.
            Row(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(top = 16.dp * sf, start = 24.dp * sf)
                    .zIndex(30f),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The indication is null, so there is no ripple; the animated background is the
                // only visual focus cue.
                Box(
                    modifier = Modifier
                        .height((36 * sf).dp)
                        .clip(RoundedCornerShape((18 * sf).dp))
                        .background(backBg)
                        .focusable(interactionSource = backInteractionSource)
                        .clickable(interactionSource = backInteractionSource, indication = null, onClick = onBack)
                        .padding(horizontal = (12 * sf).dp),
                    contentAlignment = Alignment.Center
                ) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy((6 * sf).dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The icon's description and the visible label share R.string.back.
                        Icon(
                            imageVector = Icons.Default.ArrowBack,
                            contentDescription = stringResource(R.string.back),
                            modifier = Modifier.size((18 * sf).dp),
                            tint = Color.White
                        )
                        Text(
                            text = stringResource(R.string.back),
                            color = Color.White,
                            fontSize = (12 * sf).sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }
    }
}

/** The season rows of the episodes view, one SeriesEpisodeItem each; the first takes the focus. */
fun seasonListContent(
    seasons: List<Int>,
    currentSeasonNumber: Int?,
    seriesInfo: JsonObject?,
    sf: Float,
    focusRequester: FocusRequester,
    onSeasonSelect: (Int) -> Unit,
    lazyListScope: LazyListScope
) {
    lazyListScope.items(seasons.size) {
        SeriesEpisodeItem(seasons, currentSeasonNumber, seriesInfo, sf, seasons, focusRequester, onSeasonSelect)(this, it)
    }
}

/**
 * The episode rows of the selected season: the title, marked once progress is saved, and the
 * overview of the same episode in TMDB's data where that data is for this season. A row plays its
 * episode through EpisodePlayAction.
 */
fun episodeListContent(
    episodes: List<JsonObject>,
    sf: Float,
    licenseProgress: Map<String, EpisodeProgress>,
    currentTmdbSeason: JsonObject?,
    coroutineScope: CoroutineScope,
    viewModel: HomeViewModel,
    onPlayEpisode: (String, String, String) -> Unit,
    currentSeasonNumber: Int?,
    lazyListScope: LazyListScope
) {
    val tmdbEpisodes = currentTmdbSeason?.takeIf { it.get("season_number").safeString() == currentSeasonNumber?.toString() }
        ?.get("episodes")?.takeIf { it.isJsonArray }?.asJsonArray?.filter { it.isJsonObject }?.map { it.asJsonObject }
    lazyListScope.items(episodes.size) { index ->
        val episode = episodes[index]
        val epId = (episode.get("id") ?: episode.get("stream_id")).safeString()
        val title = episode.get("title").safeString() ?: stringResource(R.string.episode_num, index + 1)
        val overview = tmdbEpisodes?.firstOrNull { it.get("episode_number").safeString() == episode.get("episode_num").safeString() }
            ?.get("overview").safeString()
        val interactionSource = remember { MutableInteractionSource() }
        val isFocused by interactionSource.collectIsFocusedAsState()
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape((8 * sf).dp))
                .background(if (isFocused) Color.White.copy(alpha = 0.1f) else Color.Transparent)
                .focusable(interactionSource = interactionSource)
                .clickable(interactionSource = interactionSource, indication = null,
                    onClick = EpisodePlayAction(coroutineScope, viewModel, epId, episode.get("container_extension").safeString(), onPlayEpisode, title))
                .padding(horizontal = (16 * sf).dp, vertical = (12 * sf).dp)
        ) {
            Text(if (epId in licenseProgress) "\u25B6 $title" else title, color = Color.White, fontSize = (18 * sf).sp, fontWeight = FontWeight.Bold)
            if (!overview.isNullOrBlank()) {
                Text(overview, color = Color.White.copy(alpha = 0.6f), fontSize = (14 * sf).sp, maxLines = 2)
            }
        }
    }
}
