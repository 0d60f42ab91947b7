/*
 * Shows the full-screen details panel for one series and switches between a main-info view and an
 * episodes view according to detailMode. It collects the view model's loaded series info, its
 * loaded info id and its TMDB TV detail, and starts loading whenever the series or the TMDB id
 * changes. Loaded info counts only while its id matches this series, so stale data from a
 * previously opened series never feeds the season list or the backdrop. The season list and the
 * chosen backdrop are derived from that data and passed down to the two child views.
 */
package com.os.player.ui.screens.series

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.viewModelScope
import com.os.player.data.models.Series
import com.os.player.ui.viewmodel.HomeViewModel
import kotlinx.coroutines.launch

@Composable
fun SeriesDetailsPanel(
    series: Series,
    detailMode: SeriesDetailMode,
    onModeChange: (SeriesDetailMode) -> Unit,
    selectedSeason: Int?,
    onSeasonChange: (Int) -> Unit,
    onDismiss: () -> Unit,
    viewModel: HomeViewModel,
    alpha: Float = 1f,
    isTransitioning: Boolean = false,
    onPlay: (String, String, String) -> Unit
) {
    val selectedSeriesInfo by viewModel.selectedSeriesInfo.collectAsState()
    val currentTmdbDetailState = viewModel.currentTmdbTv.collectAsState()
    val currentTmdbDetail by currentTmdbDetailState
    val loadedSeriesInfoId by viewModel.currentSeriesInfoId.collectAsState()

    // Geri tuşu bölümler sayfasındayken sadece ana sayfaya yönlendirir, bölümler listesi kapanmaz.
    BackHandler {
        // In the episodes view, Back only returns to the main-info view. From any other mode it
        // closes the panel.
        if (detailMode == SeriesDetailMode.BOLUMLER) {
            onModeChange(SeriesDetailMode.MAIN_INFO)
        } else {
            onDismiss()
        }
    }

    // Keyed on the series id, so loading runs once per series shown, not on every recomposition.
    LaunchedEffect(series.seriesId) {
        seriesDetailsFetchSeriesInfo(viewModel, series)
    }

    val tmdbResolvedId = currentTmdbDetail?.id
    // This effect reruns when the resolved TMDB id changes as well as the selected season.
    LaunchedEffect(selectedSeason, tmdbResolvedId) {
        seriesDetailsFetchSeasonDetails(viewModel, selectedSeason, currentTmdbDetailState)
    }

    val seriesInfoObj = selectedSeriesInfo
    val resolvedSeriesInfoId = loadedSeriesInfoId

    // Season keys are parsed as integers and sorted numerically. Keys such as "2", "1" and "extra"
    // give [1, 2], and non-numeric keys are dropped. Missing or mismatched info gives an empty
    // list.
    val seriesSeasonList = remember(seriesInfoObj, resolvedSeriesInfoId, series.seriesId) {
        val info = selectedSeriesInfo
        val currentId = series.seriesId.toString()
        if (info != null && loadedSeriesInfoId == currentId) {
            info.get("episodes")?.takeIf { it.isJsonObject }?.asJsonObject
                ?.keySet()?.mapNotNull { it.toIntOrNull() }?.sorted() ?: emptyList()
        } else emptyList()
    }

    // This effect reruns each time the list changes, for example from empty to [1, 2] once the
    // info for this series arrives.
    LaunchedEffect(seriesSeasonList) {
        seriesDetailsSelectFirstSeason(
            selectedSeason = selectedSeason,
            seasons = seriesSeasonList,
            onSeasonChange = onSeasonChange
        )
    }

    // Loaded series info only counts once it belongs to the series shown here.
    val isDataReadyForCurrent = remember(selectedSeriesInfo, loadedSeriesInfoId, series.seriesId) {
        val currentId = series.seriesId.toString()
        selectedSeriesInfo != null && loadedSeriesInfoId == currentId
    }

    // TMDB detail is also held back until the series info matches, so a backdrop from the previous
    // series is never shown.
    val tmdbDetailForBackdrop = if (isDataReadyForCurrent) currentTmdbDetail else null
    val tmdbBackdropUrl = tmdbDetailForBackdrop?.backdropPath?.let { "${NetworkConstants.TMDB_IMAGE_BASE}original${it}" }
    val infoObjForBackdrop = if (isDataReadyForCurrent) {
        selectedSeriesInfo?.get("info")?.takeIf { it.isJsonObject }?.asJsonObject
    } else null
    val infoBackdropUrl = infoObjForBackdrop?.get("backdrop_path").safeString()

    // The backdrop is chosen in this order: TMDB backdrop, then the info backdrop_path, then
    // series.cover. For example, if the TMDB path is blank and backdrop_path is "x", the backdrop
    // is "x".
    val finalBackdrop = if (tmdbBackdropUrl.isNullOrBlank()) {
        if (!infoBackdropUrl.isNullOrBlank()) infoBackdropUrl else series.cover
    } else {
        tmdbBackdropUrl
    }

    // Child views can override this value through onBackdropChange. The override resets whenever
    // finalBackdrop changes.
    val currentBackdropUrlState = remember(finalBackdrop) { mutableStateOf(finalBackdrop) }
    var currentBackdropUrl by currentBackdropUrlState

    Box(modifier = Modifier.fillMaxSize().background(BgDark)) {
        // Sağdaki büyük backdrop görseli
        val showBackdrop = !currentBackdropUrl.isNullOrBlank()

        // The backdrop fills the right half of the screen at full height and fades in and out over
        // 800 ms.
        AnimatedVisibility(
            visible = showBackdrop,
            modifier = Modifier
                .fillMaxHeight()
                .fillMaxWidth(0.5f)
                .align(Alignment.TopEnd),
            enter = fadeIn(tween(800)),
            exit = fadeOut(tween(800))
        ) {
            SeriesDetailsBackdrop(currentBackdropUrlState)
        }

        // Every mode other than MAIN_INFO shows the episodes view.
        if (detailMode == SeriesDetailMode.MAIN_INFO) {
            SeriesMainInfoContent(
                series = series,
                seriesJson = selectedSeriesInfo,
                viewModel = viewModel,
                scale = alpha,
                onPlayS1E1 = {
                    val firstSeason = seriesSeasonList.firstOrNull()
                    val sKey = firstSeason?.toString()

                    val firstEpData = if (sKey != null) {
                        // Play starts the first episode of the lowest-numbered season. The episode
                        // id comes from "id", or from "stream_id" when "id" is absent. The
                        // container extension defaults to "mp4". If no id is found, nothing plays.
                        selectedSeriesInfo?.get("episodes")
                            ?.takeIf { it.isJsonObject }?.asJsonObject?.get(sKey)
                            ?.takeIf { it.isJsonArray }?.asJsonArray
                            ?.firstOrNull()?.takeIf { it.isJsonObject }?.asJsonObject
                    } else null

                    val eid = (firstEpData?.get("id") ?: firstEpData?.get("stream_id")).safeString()
                    val ext = firstEpData?.get("container_extension").safeString() ?: "mp4"

                    val rawTitle = firstEpData?.get("title").safeString() ?: "1. Bölüm"
                    val epNum = firstEpData?.get("episode_num").safeString()

                    if (eid != null) {
                        // This runs in the view model's scope, so playback setup continues even if
                        // the panel leaves composition.
                        viewModel.viewModelScope.launch {
                            playSeriesDetailsEpisode(
                                model = viewModel,
                                epId = eid,
                                epExt = ext,
                                season = sKey,
                                onSeasonChange = onSeasonChange,
                                onPlay = onPlay,
                                epTitle = rawTitle
                            )
                        }
                    }
                },
                onShowEpisodes = {
                    onModeChange(SeriesDetailMode.BOLUMLER)
                },
                onDismiss = onDismiss,
                onBackdropChange = { url -> currentBackdropUrl = url }
            )
        } else {
            // Info is passed here without the id-match check, so the episodes view can receive
            // data from a previously loaded series.
            val seriesInfoResolved = selectedSeriesInfo
            SeriesEpisodesContent(
                series = series,
                seriesInfo = seriesInfoResolved,
                seasons = seriesSeasonList,
                currentSeasonNumber = selectedSeason,
                scaleFactor = alpha,
                onSeasonSelect = onSeasonChange,
                onPlayEpisode = onPlay,
                viewModel = viewModel,
                onBack = {
                    onModeChange(SeriesDetailMode.MAIN_INFO)
                },
            )
        }
    }
}
