/*
 * Suspending action that decides whether tapping a series resumes its last-watched episode or
 * opens the details panel. It requests the series info, reads saved progress, waits until the view
 * model reports info for this series, and then searches the episode JSON for the saved episode id.
 * If anything is missing (progress, episodes, a matching episode, an id or a stream URL), it shows
 * the details panel on MAIN_INFO with no season selected. Otherwise it fills the caller-owned
 * state holders for the player, routing longer saved positions through a continue dialog.
 */
package com.os.player.ui.screens.series

import android.content.Context

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import com.google.gson.JsonObject
import com.os.player.R
import com.os.player.data.models.Series
import com.os.player.ui.viewmodel.HomeViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Loads episode metadata and prepares playback, including continue dialog state.
 */
internal class EpisodePlaybackLauncher(
    private val viewModel: HomeViewModel,
    private val series: Series,
    private val context: Context,
    private val clickedSeriesDelegate: MutableState<Series?>,
    private val skipDetailsPanelDelegate: MutableState<Boolean>,
    private val currentEpisodeIdDelegate: MutableState<String?>,
    private val currentEpisodeTitleDelegate: MutableState<String?>,
    private val currentEpisodeSeasonNumberDelegate: MutableIntState,
    private val selectedSeasonDelegate: MutableState<Int?>,
    private val episodeStartPositionDelegate: MutableLongState,
    private val pendingPlaybackUrlDelegate: MutableState<String?>,
    private val showSeriesContinueDialogDelegate: MutableState<Boolean>,
    private val episodePlaybackUrlDelegate: MutableState<String?>,
    private val detailModeDelegate: MutableState<SeriesDetailMode>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.fetchSeriesInfo(series.seriesId)
        // With no saved progress there is nothing to resume, so the details panel opens at once
        // without waiting for info.
        val progress = viewModel.getLastWatchedEpisode(series.seriesId)
        if (progress == null) {
            selectedSeasonDelegate.value = null
            detailModeDelegate.value = SeriesDetailMode.MAIN_INFO
            clickedSeriesDelegate.value = series
            return
        }
        // Wait up to 3 seconds for the series info to be loaded
        var attempts = 0
        // The loop ends when the loaded info id matches this series or after 30 polls.
        // selectedSeriesInfo is read afterwards either way.
        while (viewModel.currentSeriesInfoId.value != series.seriesId.toString() && attempts < 30) {
            delay(100)
            attempts++
        }
        val info = viewModel.selectedSeriesInfo.value
        // "episodes" must be a JSON object whose values are arrays of episode objects. Any other
        // shape gives null and leads to the details fallback.
        val episodes = info?.get("episodes")?.takeIf { it.isJsonObject }?.asJsonObject
        val episode = episodes?.let { episodesJson ->
            val episodesList = mutableListOf<JsonObject>()
            // Episodes from every key are flattened into one list. Non-array values and non-object
            // elements are skipped.
            episodesJson.entrySet().forEach { (_, value) ->
                if (value.isJsonArray) {
                    value.asJsonArray.forEach { element ->
                        if (element.isJsonObject) {
                            episodesList.add(element.asJsonObject)
                        }
                    }
                }
            }
            // The first episode whose "id" (or "stream_id" when "id" is absent) equals the saved
            // episode id wins.
            episodesList.firstOrNull { episodeObj ->
                val episodeId = (episodeObj.get("id") ?: episodeObj.get("stream_id"))
                    ?.takeIf { !it.isJsonNull }?.asString
                episodeId == progress.episodeId
            }
        }
        if (episode == null) {
            selectedSeasonDelegate.value = null
            detailModeDelegate.value = SeriesDetailMode.MAIN_INFO
            clickedSeriesDelegate.value = series
            return
        }
        val episodeId = (episode.get("id") ?: episode.get("stream_id"))
            ?.takeIf { !it.isJsonNull }?.asString
        val containerExt = episode.get("container_extension")?.takeIf { !it.isJsonNull }?.asString ?: "mp4"
        // A missing, JSON null or non-numeric "episode_num" becomes 1. The catch covers asString
        // failing on a non-primitive value.
        val episodeNumStr = try {
            episode.get("episode_num")?.takeIf { !it.isJsonNull }?.asString?.toIntOrNull() ?: 1
        } catch (_: Exception) { 1 }
        val episodeTitle = episode.get("title")?.takeIf { !it.isJsonNull }?.asString
            ?: context.getString(R.string.episode_num, episodeNumStr)
        val season = try {
            // An unusable "season" value falls back to the season stored in the progress.
            episode.get("season")?.takeIf { !it.isJsonNull }?.asString?.toIntOrNull() ?: progress.seasonNumber
        } catch (_: Exception) { progress.seasonNumber }
        if (episodeId == null) {
            selectedSeasonDelegate.value = null
            detailModeDelegate.value = SeriesDetailMode.MAIN_INFO
            clickedSeriesDelegate.value = series
            return
        }
        // A null URL leads to the same details fallback as the other failure cases.
        val playbackUrl = viewModel.getEpisodeStreamUrl(episodeId, containerExt)
        if (playbackUrl != null) {
            clickedSeriesDelegate.value = series
            // The details panel is skipped so playback starts directly, and the season is recorded
            // both as current and as selected.
            skipDetailsPanelDelegate.value = true
            currentEpisodeIdDelegate.value = episodeId
            currentEpisodeTitleDelegate.value = episodeTitle
            currentEpisodeSeasonNumberDelegate.intValue = season
            selectedSeasonDelegate.value = season
            // A position of 12000 keeps the URL pending and shows the continue dialog. A position
            // of 5000 or below, such as 4000, starts from 0 with the URL set directly.
            if (progress.position > 5000L) {
                episodeStartPositionDelegate.longValue = progress.position
                pendingPlaybackUrlDelegate.value = playbackUrl
                showSeriesContinueDialogDelegate.value = true
            } else {
                episodeStartPositionDelegate.longValue = 0L
                episodePlaybackUrlDelegate.value = playbackUrl
                showSeriesContinueDialogDelegate.value = false
            }
        } else {
            selectedSeasonDelegate.value = null
            detailModeDelegate.value = SeriesDetailMode.MAIN_INFO
            clickedSeriesDelegate.value = series
        }
    }
}
