/*
 * Builds the full-screen episode player from the host screen's state holders. It takes the series
 * title and poster from the clicked series, pulls the selected season's episode objects out of the
 * series-info JSON, and finds the playing episode's index in that list. The list feeds the
 * player's episode menu, the next-episode action and the selection handler, each of which reads an
 * id, extension and title from the JSON and passes them to a loader in a coroutine. Progress is
 * saved through the view model, and closing clears the playback URL, which must be non-null while
 * this is composed.
 */
package com.os.player.ui.screens.series

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.google.gson.JsonObject
import com.os.player.data.models.Series
import com.os.player.player.VideoPlayerScreen
import com.os.player.ui.viewmodel.HomeViewModel
import kotlinx.coroutines.launch

/**
 * Full-screen player for the selected series episode, driven by the host
 * screen's state holders.
 */
@Composable
internal fun EpisodePlayerContent(
    viewModel: HomeViewModel,
    clickedSeries: MutableState<Series?>,
    selectedSeriesInfo: State<JsonObject?>,
    selectedSeason: MutableState<Int?>,
    currentEpisodeId: MutableState<String?>,
    currentEpisodeTitle: MutableState<String?>,
    episodePlaybackUrl: MutableState<String?>,
    episodeStartPosition: MutableLongState,
    currentEpisodeSeasonNumber: MutableIntState,
    skipDetailsPanel: MutableState<Boolean>
) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Both view-model flows are collected as state, so a change in the TMDB data or the loaded
        // info id recomposes the player.
        val tmdbTv by viewModel.currentTmdbTv.collectAsState()
        val currentSeriesInfoId by viewModel.currentSeriesInfoId.collectAsState()

        val series = clickedSeries.value
        // TMDB name is only used when it belongs to the series being played
        val seriesTitle = (if (currentSeriesInfoId == series?.seriesId?.toString()) {
            // A blank TMDB name counts as missing, so the title falls back to the series name and
            // then to an empty string.
            tmdbTv?.name?.takeIf { it.isNotBlank() }
        } else {
            null
        }) ?: series?.name ?: ""
        val seriesPoster = series?.cover ?: ""
        val seriesInfo = selectedSeriesInfo.value
        val selectedSeasonNum = selectedSeason.value

        // The list is rebuilt only when the info, the info id, the season or the series id
        // changes. The info is used only when its id matches the clicked series, so info loaded
        // for another series never supplies episodes.
        val episodesList = remember(seriesInfo, currentSeriesInfoId, selectedSeasonNum, series?.seriesId) {
            if (seriesInfo != null && currentSeriesInfoId == series?.seriesId.toString()) {
                val episodesMap = seriesInfo.get("episodes")?.takeIf { it.isJsonObject }?.asJsonObject
                // Episodes are grouped under the season number as a string key, for example season
                // 2 is looked up under "2".
                val seasonKey = selectedSeasonNum?.toString() ?: ""
                val episodesArray = episodesMap?.get(seasonKey)?.takeIf { it.isJsonArray }?.asJsonArray
                // Non-object entries are dropped, and a missing episodes map or season array gives
                // an empty list.
                episodesArray?.filter { it.isJsonObject }?.map { it.asJsonObject } ?: emptyList()
            } else {
                emptyList()
            }
        }

        val currentEpId = currentEpisodeId.value
        val currentIndex = remember(currentEpId, episodesList) {
            if (currentEpId == null) {
                -1
            } else {
                // The "id" field is preferred over "stream_id" and a JSON null id never matches.
                // The index is -1 when no episode is playing or its id is not in this season.
                episodesList.indexOfFirst {
                    (it.get("id") ?: it.get("stream_id"))?.takeIf { id -> id !is com.google.gson.JsonNull }?.asString == currentEpId
                }
            }
        }

        val scope = rememberCoroutineScope()

        // This is null when the current episode is unknown or last, for example with 5 episodes an
        // index of 4 gives null and 3 gives a handler.
        val onNextEpisode: (() -> Unit)? = if (currentIndex >= 0 && currentIndex < episodesList.size - 1) {
            {
                val nextEpisode = episodesList[currentIndex + 1]
                val nextEpId = (nextEpisode.get("id") ?: nextEpisode.get("stream_id"))
                    ?.takeIf { it !is com.google.gson.JsonNull }?.asString
                // A missing extension defaults to "mp4".
                val nextExtension = nextEpisode.get("container_extension")?.takeIf { it !is com.google.gson.JsonNull }?.asString ?: "mp4"
                // A numeric episode_num is used directly and a string one is parsed. Otherwise the
                // 1-based position is used: the next item sits at index + 1, so index 2 gives
                // episode 4. Reading a non-primitive as a string throws, and that is caught here.
                val nextEpNum = try {
                    nextEpisode.get("episode_num")?.takeIf { it !is com.google.gson.JsonNull }?.let {
                        if (it.isJsonPrimitive && it.asJsonPrimitive.isNumber) it.asInt
                        else it.asString.toIntOrNull()
                    } ?: (currentIndex + 2)
                } catch (_: Exception) {
                    currentIndex + 2
                }
                val nextEpTitle = nextEpisode.get("title")?.takeIf { it !is com.google.gson.JsonNull }?.asString
                    ?: "Bölüm $nextEpNum"
                // Without an id the action does nothing.
                if (nextEpId != null) {
                    // The coroutine runs in the composition's scope and is cancelled if this
                    // content leaves composition.
                    scope.launch {
                        loadNextEpisode(
                            viewModel = viewModel,
                            nextEpId = nextEpId,
                            nextEpExt = nextExtension,
                            nextEpTitle = nextEpTitle,
                            currentEpisodeId = currentEpisodeId,
                            currentEpisodeTitle = currentEpisodeTitle,
                            episodePlaybackUrl = episodePlaybackUrl,
                            episodeStartPosition = episodeStartPosition
                        )
                    }
                }
            }
        } else {
            null
        }

        // Each label combines number and title, so episode_num 3 with title "Pilot" gives "Bölüm
        // 3: Pilot", and a missing title gives "Bölüm 3: Bölüm 3". The paired position is always
        // 0L.
        val episodeItems = remember(selectedSeasonNum, episodesList) {
            episodesList.mapIndexed { idx, episode ->
                val epNum = try {
                    episode.get("episode_num")?.takeIf { it !is com.google.gson.JsonNull }?.let {
                        if (it.isJsonPrimitive && it.asJsonPrimitive.isNumber) it.asInt
                        else it.asString.toIntOrNull()
                    } ?: (idx + 1)
                } catch (_: Exception) {
                    idx + 1
                }
                val epTitle = episode.get("title")?.takeIf { it !is com.google.gson.JsonNull }?.asString ?: "Bölüm $epNum"
                "Bölüm $epNum: $epTitle" to 0L
            }
        }

        // The episode id, series, title and season are read when the player reports progress, not
        // captured at composition. Nothing is saved without an episode id and a series.
        val onEpisodeProgress = { position: Long ->
            val contentId = currentEpisodeId.value
            val series = clickedSeries.value
            if (contentId != null && series != null) {
                viewModel.saveEpisodeProgress(
                    episodeId = contentId,
                    seriesId = series.seriesId,
                    episodeTitle = currentEpisodeTitle.value,
                    seasonNumber = currentEpisodeSeasonNumber.value,
                    position = position
                )
            }
        }

        // The index refers to the same order as episodeItems. getOrNull ignores an out-of-range
        // index, and the position argument is unused.
        val onEpisodeSelected = { index: Int, _: Long ->
            val episode = episodesList.getOrNull(index)
            if (episode != null) {
                val epId = (episode.get("id") ?: episode.get("stream_id"))
                    ?.takeIf { it !is com.google.gson.JsonNull }?.asString
                val extension = episode.get("container_extension")?.takeIf { it !is com.google.gson.JsonNull }?.asString ?: "mp4"
                // Same number fallback as the menu labels, so a selected title matches its label.
                val epNum = try {
                    episode.get("episode_num")?.takeIf { it !is com.google.gson.JsonNull }?.let {
                        if (it.isJsonPrimitive && it.asJsonPrimitive.isNumber) it.asInt
                        else it.asString.toIntOrNull()
                    } ?: (index + 1)
                } catch (_: Exception) {
                    index + 1
                }
                val title = episode.get("title")?.takeIf { it !is com.google.gson.JsonNull }?.asString ?: "Bölüm $epNum"
                // An episode without an id can be listed but never starts playback.
                if (epId != null) {
                    scope.launch {
                        loadEpisodePlayback(
                            viewModel = viewModel,
                            selId = epId,
                            selExt = extension,
                            selTitle = title,
                            currentEpisodeId = currentEpisodeId,
                            currentEpisodeTitle = currentEpisodeTitle,
                            episodePlaybackUrl = episodePlaybackUrl,
                            episodeStartPosition = episodeStartPosition
                        )
                    }
                }
            }
        }

        // The handler is remembered once but reads the state holders when called, so it always
        // acts on current values. Clearing the URL ends playback. When skipDetailsPanel is set, it
        // also clears the clicked series and resets the flag.
        val onClose = remember {
            {
                episodePlaybackUrl.value = null
                if (skipDetailsPanel.value) {
                    clickedSeries.value = null
                    skipDetailsPanel.value = false
                }
            }
        }

        // The URL is forced non-null and throws if the caller composes this without setting it.
        // The start position is read from episodeStartPosition.
        VideoPlayerScreen(
            url = episodePlaybackUrl.value!!,
            title = seriesTitle,
            subtitle = currentEpisodeTitle.value,
            posterUrl = seriesPoster,
            startFullscreen = true,
            startPosition = episodeStartPosition.longValue,
            episodes = episodeItems,
            onProgressUpdate = onEpisodeProgress,
            onEpisodeSelected = onEpisodeSelected,
            onNextEpisode = onNextEpisode,
            onClose = onClose
        )
    }
}
