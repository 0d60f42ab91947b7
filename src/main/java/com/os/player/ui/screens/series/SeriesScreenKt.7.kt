/*
 * Builds the season and episode rows of the series lists and gives the series screens one-line
 * readers and writers for their Compose state holders. The two LazyListScope extensions turn
 * parsed JSON into SeriesCategoryItem rows. They take counts and ids out of JsonObject fields and
 * send clicks back through caller lambdas. Each reader returns a State's current value, so a call
 * during composition subscribes the caller to later changes, and each setter replaces the held
 * value, which recomposes those readers. The private composable wrappers pass their arguments
 * unchanged, in order, to the panel and item composables.
 */
package com.os.player.ui.screens.series

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import com.google.gson.JsonObject
import com.os.player.data.local.EpisodeProgress
import com.os.player.data.models.Category
import com.os.player.data.models.Series
import com.os.player.data.models.TmdbTvDetail
import com.os.player.ui.viewmodel.HomeViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// The lazy-list item helpers, the state accessors and setters used by the series screens,
// and the wrappers that forward to the composables.
//
// Composables used here and declared elsewhere:
//   @Composable fun SeriesCategoryItem(name: String, count: String, isSelected: Boolean, isHovered: Boolean, scale: Float, requester: FocusRequester, onClick: () -> Unit)
//   EditableSeriesCategoryItem
//   SeriesCategoriesPanel
//   SeriesDetailsPanel

// Season list of the episodes view
private fun LazyListScope.seasonItems(
    seasons: List<Int>,
    selectedSeason: Int?,
    seriesInfo: JsonObject?,
    scale: Float,
    seasonFocusRequester: FocusRequester,
    onSeasonSelect: (Int) -> Unit
) {
    // Builds one row per entry in seasons, in list order. Only the row whose number equals
    // selectedSeason is marked selected, and a null selectedSeason marks none.
    items(seasons) { season ->
        val isSelected = season == selectedSeason
        // The count is the length of the JSON array stored under the season number as a string
        // inside the "episodes" object, so season 3 reads episodes["3"]. A missing series info,
        // episodes object or season key gives 0.
        val episodeCount = seriesInfo?.get("episodes")?.takeIf { it.isJsonObject }?.asJsonObject
            ?.get(season.toString())?.takeIf { it.isJsonArray }?.asJsonArray?.size() ?: 0
        // Remembered per row so the requester survives recomposition. The selected row instead
        // gets the caller's seasonFocusRequester, which lets the caller move focus to the current
        // season while every other row keeps its own.
        val itemRequester = remember { FocusRequester() }
        // The isHovered argument is always false here. The click only reports the season number,
        // and changing the selection is left to onSeasonSelect.
        SeriesCategoryItem(
            "Season $season", episodeCount.toString(), isSelected, false, scale,
            if (isSelected) seasonFocusRequester else itemRequester
        ) { onSeasonSelect(season) }
    }
}

// Episode list of the selected season
private fun LazyListScope.episodeItems(
    episodes: List<JsonObject>,
    scale: Float,
    episodeProgressMap: State<Map<String, EpisodeProgress>>,
    tmdbSeason: State<JsonObject>,
    epScope: CoroutineScope,
    viewModel: HomeViewModel,
    onPlayEpisode: (JsonObject, Int?, Long?) -> Unit,
    selectedSeason: Int?
) {
    // Rows are built in the order of episodes, with nothing filtered or sorted, and every row is
    // passed as unselected and unhovered.
    items(episodes) { episode ->
        val episodeId = episode.get("id")?.takeUnless { it.isJsonNull }?.asString.orEmpty()
        val title = episode.get("title")?.takeUnless { it.isJsonNull }?.asString.orEmpty()
        // Progress is shown only when the episode id is a key in the current progress map. Reading
        // the map through its State while the row composes means the rows update when the map
        // changes.
        val hasProgress = episodeId in episodesProgressMap(episodeProgressMap)
        val itemRequester = remember { FocusRequester() }
        // The count slot holds a marker character when progress exists and is empty otherwise.
        SeriesCategoryItem(title, if (hasProgress) "\u25B6" else "", false, false, scale, itemRequester) {
            // Playback is started inside epScope so onPlayEpisode may suspend. The season passed
            // is the selectedSeason this list was built with, and the Long argument is always null
            // from this row.
            epScope.launch { onPlayEpisode(episode, selectedSeason, null) }
        }
    }
}

/**
 * The readers below all return State.value without transforming it. Read inside a composable, they
 * cause the caller to recompose when that state changes; read elsewhere, they give the value at
 * that moment.
 */
private fun seriesScreenInt(state: State<Int>): Int = state.value

internal fun seriesScreenCategories(state: State<List<Category>>): List<Category> = state.value

private fun seriesScreenSeries(state: State<List<Series>>): List<Series> = state.value

internal fun seriesScreenString1(state: State<String>): String = state.value

private fun seriesScreenFlag1(state: State<Boolean>): Boolean = state.value

/**
 * The writers below replace the held value outright, and any composable that read the state is
 * invalidated and recomposed with the new value.
 */
internal fun setSeriesScreenString1(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * Two setters with identical bodies exist for MutableState<Series>. Either one replaces the whole
 * Series object rather than individual fields.
 */
internal fun setSeriesScreenSeries1(state: MutableState<Series>, series: Series) {
    state.value = series
}

internal fun setSeriesScreenSeries2(state: MutableState<Series>, series: Series) {
    state.value = series
}

internal fun seriesScreenJson(state: State<JsonObject>): JsonObject = state.value

private fun seriesScreenString2(state: State<String>): String = state.value

/**
 * Private, so only code in this file can switch the edit sub-mode through it.
 */
private fun setSeriesScreenEditSubMode(state: MutableState<SeriesEditSubMode>, mode: SeriesEditSubMode) {
    state.value = mode
}

internal fun seriesScreenString3(state: State<String>): String = state.value

private fun seriesScreenFlag2(state: State<Boolean>): Boolean = state.value

/**
 * The key set is replaced as a whole, so a caller that adds or removes one key has to pass a newly
 * built set for readers to see the change.
 */
internal fun setSeriesScreenKeySet1(state: MutableState<Set<String>>, set: Set<String>) {
    state.value = set
}

internal fun setSeriesScreenKeySet2(state: MutableState<Set<String>>, set: Set<String>) {
    state.value = set
}

internal fun seriesScreenKeySet(state: State<Set<String>>): Set<String> = state.value

internal fun setSeriesScreenString2(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun setSeriesScreenCategories(state: MutableState<List<Category>>, list: List<Category>) {
    state.value = list
}

/**
 * Writes through intValue, the primitive accessor of MutableIntState, so the Int is stored without
 * boxing.
 */
internal fun setSeriesScreenInt1(state: MutableIntState, value: Int) {
    state.intValue = value
}

internal fun setSeriesScreenString3(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun setSeriesScreenString4(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun setSeriesScreenString5(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * Same pattern as the Int setters, using longValue on MutableLongState.
 */
internal fun setSeriesScreenLong(state: MutableLongState, value: Long) {
    state.longValue = value
}

internal fun setSeriesScreenString6(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun setSeriesScreenString7(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun setSeriesScreenInt2(state: MutableIntState, value: Int) {
    state.intValue = value
}

internal fun setSeriesScreenDetailMode(state: MutableState<SeriesDetailMode>, mode: SeriesDetailMode) {
    state.value = mode
}

/**
 * Null is stored as is. Given to seasonItems as selectedSeason, a null marks no season row as
 * selected.
 */
internal fun setSeriesScreenSeason(state: MutableState<Int?>, season: Int?) {
    state.value = season
}

/**
 * These toolbar readers give composables the same plain value access as the readers above, for
 * Boolean and Color states.
 */
private fun seriesToolbarFlag1(state: State<Boolean>): Boolean = state.value

private fun seriesToolbarColor1(state: State<Color>): Color = state.value

private fun seriesToolbarFlag2(state: State<Boolean>): Boolean = state.value

private fun seriesToolbarColor2(state: State<Color>): Color = state.value

private fun seriesToolbarFlag3(state: State<Boolean>): Boolean = state.value

private fun seriesToolbarColor3(state: State<Color>): Color = state.value

private fun seriesToolbarFlag4(state: State<Boolean>): Boolean = state.value

private fun seriesToolbarFlag5(state: State<Boolean>): Boolean = state.value

private fun seriesToolbarFlag6(state: State<Boolean>): Boolean = state.value

private fun seriesToolbarFlag7(state: State<Boolean>): Boolean = state.value

private fun seriesToolbarFlag8(state: State<Boolean>): Boolean = state.value

/**
 * The panel, poster card and category readers follow the same pattern for Boolean, Color, String,
 * Float and string-map states.
 */
private fun seriesPanelFlag(state: State<Boolean>): Boolean = state.value

private fun seriesPanelColor(state: State<Color>): Color = state.value

private fun seriesPanelText(state: State<String>): String = state.value

internal fun posterCardFlag(state: State<Boolean>): Boolean = state.value

private fun posterCardFloat(state: State<Float>): Float = state.value

private fun posterCardStringMap(state: State<Map<String, String>>): Map<String, String> = state.value

private fun editableCategoryFlag(state: State<Boolean>): Boolean = state.value

internal fun categoryItemFlag(state: State<Boolean>): Boolean = state.value

/**
 * The details, main-info and episodes readers cover the JSON, TmdbTvDetail, String, Boolean and
 * Color states of those views.
 */
private fun detailsPanelJson(state: State<JsonObject>): JsonObject = state.value

internal fun detailsPanelTmdbTv(state: State<TmdbTvDetail>): TmdbTvDetail = state.value

private fun detailsPanelString(state: State<String>): String = state.value

private fun setDetailsPanelString(state: MutableState<String>, value: String) {
    state.value = value
}

private fun mainInfoString(state: State<String>): String = state.value

private fun mainInfoTmdbTv(state: State<TmdbTvDetail>): TmdbTvDetail = state.value

internal fun setMainInfoString(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun mainInfoFlag1(state: State<Boolean>): Boolean = state.value

internal fun mainInfoFlag2(state: State<Boolean>): Boolean = state.value

internal fun mainInfoFlag3(state: State<Boolean>): Boolean = state.value

internal fun mainInfoFlag4(state: State<Boolean>): Boolean = state.value

private fun mainInfoFlag5(state: State<Boolean>): Boolean = state.value

private fun mainInfoColor(state: State<Color>): Color = state.value

private fun episodesTmdbTv(state: State<TmdbTvDetail>): TmdbTvDetail = state.value

internal fun episodesTmdbSeason(state: State<JsonObject>): JsonObject = state.value

private fun episodesString1(state: State<String>): String = state.value

/**
 * episodeItems uses this reader to test whether an episode id is a key of the progress map.
 */
internal fun episodesProgressMap(state: State<Map<String, EpisodeProgress>>): Map<String, EpisodeProgress> = state.value

private fun episodesString2(state: State<String>): String = state.value

internal fun seasonItemFlag(state: State<Boolean>): Boolean = state.value

internal fun episodeItemFlag(state: State<Boolean>): Boolean = state.value

private fun episodesFlag(state: State<Boolean>): Boolean = state.value

private fun episodesColor(state: State<Color>): Color = state.value

/**
 * Passes every argument, including useBigBuckBunny, straight to SeriesDetailsPanel in declaration
 * order. Callers that omit onDismiss get a no-op, and useBigBuckBunny defaults to false.
 */
@Composable
private fun seriesDetailsPanelWrapper(
    series: Series, detailMode: SeriesDetailMode,
    onModeChange: (SeriesDetailMode) -> Unit,
    initialSeason: Int?,
    onSeasonChange: (Int?) -> Unit,
    onDismiss: () -> Unit = {},
    viewModel: HomeViewModel,
    scale: Float,
    useBigBuckBunny: Boolean = false,
    onPlay: (String, String, String) -> Unit
) {
    SeriesDetailsPanel(
        series, detailMode, onModeChange, initialSeason, onSeasonChange, onDismiss,
        viewModel, scale, useBigBuckBunny, onPlay
    )
}

/**
 * Forwards all sixteen arguments unchanged.
 */
@Composable
private fun editableSeriesCategoryItemWrapper(
    name: String, scale: Float,
    editSubMode: SeriesEditSubMode, isHovered: Boolean,
    isInMoveSet: Boolean, isMoveTarget: Boolean,
    isFavoriteCategory: Boolean, isAdultCategory: Boolean,
    position: Int,
    onToggleHidden: () -> Unit, onToggleFavorite: () -> Unit,
    onMoveUp: () -> Unit, onMoveDown: () -> Unit,
    onSelectForMove: () -> Unit, onMoveHere: () -> Unit,
    onSelectCategory: () -> Unit
) {
    EditableSeriesCategoryItem(name, scale,
        editSubMode, isHovered,
        isInMoveSet, isMoveTarget,
        isFavoriteCategory, isAdultCategory,
        position,
        onToggleHidden, onToggleFavorite,
        onMoveUp, onMoveDown,
        onSelectForMove, onMoveHere,
        onSelectCategory)
}

/**
 * Most parameters default to empty collections, no-op callbacks, SeriesEditSubMode.NONE and zero,
 * so a plain browsing call needs only the first seven. The default scroll state comes from
 * rememberLazyListState, so it persists across recompositions of this call site, but a caller that
 * wants to share or restore scrolling must pass its own.
 */
@Composable
private fun seriesCategoriesPanelWrapper(
    categories: List<Category>, allSeries: List<Series>,
    selectedCategory: String?, scale: Float,
    listFocusRequester: FocusRequester, onCategoryClick: (String?) -> Unit,
    isSeriesMoreHovered: Boolean, editSubMode: SeriesEditSubMode = SeriesEditSubMode.NONE,
    orderedDisplayList: List<Category> = emptyList(),
    movedSet: Set<String> = emptySet(),
    favoriteKeys: Set<String> = emptySet(), adultCategoryKeys: Set<String> = emptySet(),
    selectedCount: Int = 0, onToggleHidden: (String) -> Unit = {},
    onToggleFavorite: (String) -> Unit = {}, onMoveUp: (Int) -> Unit = {},
    onMoveDown: (Int) -> Unit = {}, onSelectForMove: (Int) -> Unit = {},
    onMoveHere: (Int) -> Unit = {},
    scrollState: LazyListState = rememberLazyListState(),
    modifier: Modifier = Modifier
) {
    SeriesCategoriesPanel(categories, allSeries,
        selectedCategory, scale,
        listFocusRequester, onCategoryClick,
        isSeriesMoreHovered, editSubMode,
        orderedDisplayList, movedSet,
        favoriteKeys, adultCategoryKeys,
        selectedCount, onToggleHidden,
        onToggleFavorite, onMoveUp,
        onMoveDown, onSelectForMove,
        onMoveHere, scrollState, modifier)
}

/**
 * A thin pass-through with the same parameter order as SeriesCategoryItem, which the season and
 * episode rows above call directly.
 */
@Composable
private fun seriesCategoryItemWrapper(
    name: String, count: String,
    isSelected: Boolean, isHovered: Boolean,
    scale: Float, requester: FocusRequester,
    onClick: () -> Unit
) {
    SeriesCategoryItem(name, count, isSelected, isHovered, scale, requester, onClick)
}
