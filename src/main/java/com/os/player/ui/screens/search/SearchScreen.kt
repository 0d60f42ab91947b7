/*
 * Draws one full-screen view at a time and picks it from remembered state: a live channel player,
 * a movie or episode player, a movie's details, a series' details, or the search form with its
 * tabs and result grid. The grid items, the details screens and the player callbacks all write
 * into the same playback states (URL, title, poster, series and live flags, channel, start
 * position). Those writes switch the view on the next recomposition, and setting playbackUrl back
 * to null returns to the view underneath. When a resume choice is pending, the URL waits in
 * pendingPlaybackUrl and the continue-watching dialog is drawn over the current view until the
 * user picks. One speech recognizer is kept for the screen's life and feeds spoken text through
 * its listener.
 */
package com.os.player.ui.screens.search

import android.content.Intent
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import androidx.activity.compose.BackHandler
import androidx.annotation.DrawableRes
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
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.os.player.R
import com.os.player.data.models.Channel
import com.os.player.data.models.Movie
import com.os.player.data.models.Series
import com.os.player.player.ContinueWatchingDialog
import com.os.player.player.LiveTvPlayer
import com.os.player.player.VideoPlayerScreen
import com.os.player.ui.screens.live_tv.EpgRow
import com.os.player.ui.screens.movies.MovieDetailsScreen
import com.os.player.ui.screens.series.SeriesDetailMode
import com.os.player.ui.screens.series.SeriesDetailsPanel
import com.os.player.ui.utils.LocalScalingFactor
import com.os.player.ui.viewmodel.HomeViewModel
import com.os.player.ui.viewmodel.SearchTab
import com.os.player.ui.viewmodel.SearchViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Dark palette for the screen. SearchCard backs unselected tab buttons and empty image areas, and
 * SearchAccent marks the selected tab, the live quality line and the listening prompt.
 */
private val SearchBg = Color(0xFF0F1923)
private val SearchCard = Color(0xFF16213E)
private val SearchAccent = Color(0xFF2196F3)

/**
 * Searches live channels, movies and series by name, one tab each, by typing or by voice; a result
 * opens the movie's details, the series' episodes or the channel's live stream, and plays it here.
 */
@Composable
fun SearchScreen(
    viewModel: SearchViewModel = hiltViewModel(),
    homeViewModel: HomeViewModel = hiltViewModel(),
    onBack: () -> Unit
) {
    val context = LocalContext.current
    val scalingFactor = LocalScalingFactor.current
    val coroutineScope = rememberCoroutineScope()
    // Each collectAsState turns a view model flow into state, so any new query, tab or result list
    // recomposes the screen.
    val searchQuery by viewModel.searchQuery.collectAsState()
    val selectedTab by viewModel.selectedTab.collectAsState()
    val channelResults by viewModel.channelResults.collectAsState()
    val movieResults by viewModel.movieResults.collectAsState()
    val seriesResults by viewModel.seriesResults.collectAsState()
    val seriesInfo by homeViewModel.selectedSeriesInfo.collectAsState()
    val selectedVodInfo by homeViewModel.selectedVodInfo.collectAsState()

    // A non-null movie shows its details screen when nothing is playing, and each change also
    // restarts the vod info fetch below.
    val clickedMovie = remember { mutableStateOf<Movie?>(null) }
    val clickedSeries = remember { mutableStateOf<Series?>(null) }
    // While this is non-null a player fills the screen; the live flag decides which player is
    // used.
    val playbackUrl = remember { mutableStateOf<String?>(null) }
    val playbackTitle = remember { mutableStateOf("") }
    val playbackSubtitle = remember { mutableStateOf("") }
    val playbackPoster = remember { mutableStateOf("") }
    val playbackIsSeries = remember { mutableStateOf(false) }
    val playbackIsLiveTv = remember { mutableStateOf(false) }
    val playbackChannel = remember { mutableStateOf<Channel?>(null) }
    val showLiveInfoBar = remember { mutableStateOf(false) }
    val liveQuality = remember { mutableStateOf("") }
    // Holds the saved position that the dialog shows and then the position the player starts from,
    // so it is reset on each resume choice.
    val playbackStartPosition = remember { mutableLongStateOf(0L) }
    // Keeps the chosen URL while the continue-watching dialog is open; it moves into playbackUrl
    // only when the user picks continue or start over.
    val pendingPlaybackUrl = remember { mutableStateOf<String?>(null) }
    val showSearchContinueDialog = remember { mutableStateOf(false) }
    val currentEpisodeId = remember { mutableStateOf("") }
    // Season picked in the series panel; its string form is the key for that season's episodes in
    // the series info JSON.
    val selectedSeason = remember { mutableStateOf<Int?>(null) }
    val detailMode = remember { mutableStateOf(SeriesDetailMode.MAIN_INFO) }
    // Three focus targets: the live player box for remote keys, the search field on entry, and the
    // result that started playback so focus can go back to it on close.
    val livePlayerFocusRequester = remember { FocusRequester() }
    val searchFieldFocusRequester = remember { FocusRequester() }
    val playedResultFocusRequester = remember { FocusRequester() }

    val isListening = remember { mutableStateOf(false) }
    // remember creates the recognizer once, so the same instance and listener survive
    // recompositions; the listener gets the listening flag and the view model to report into.
    val speechRecognizer = remember {
        SpeechRecognizer.createSpeechRecognizer(context).apply {
            setRecognitionListener(SearchScreenRecognitionListener(isListening, context, viewModel))
        }
    }
    // Keyed on Unit, so the effect starts once on entry and its dispose part runs only when the
    // screen leaves composition.
    DisposableEffect(Unit) { SearchScreenSpeechDisposable(speechRecognizer) }
    // Keyed on the clicked movie, so the effect restarts for each newly clicked movie and again
    // when the movie is cleared.
    LaunchedEffect(clickedMovie.value, block = SearchScreenFetchVodInfo(clickedMovie, homeViewModel))
    // requestFocus throws if the field is not attached yet, and runCatching drops that failure
    // instead of crashing on entry.
    LaunchedEffect(Unit) { runCatching { searchFieldFocusRequester.requestFocus() } }
    // Keyed on the title as well, so each zap restarts the five-second timer: a zap at 0 s and
    // another at 3 s hides the bar at 8 s, not 5 s.
    LaunchedEffect(showLiveInfoBar.value, playbackTitle.value) {
        if (showLiveInfoBar.value) {
            delay(5000)
            showLiveInfoBar.value = false
        }
    }

    // The focus returns to the result that played (a movie's or a series' details take it themselves).
    val closePlayer: () -> Unit = {
        playbackUrl.value = null
        playbackIsLiveTv.value = false
        showLiveInfoBar.value = false
        coroutineScope.launch {
            // The short delay lets the results grid compose again so the requester can be attached
            // before focus is requested; when it is not attached, runCatching drops the failure.
            delay(100)
            runCatching { playedResultFocusRequester.requestFocus() }
        }
    }

    // The when picks only the first matching view, so live playback beats other playback, playback
    // beats details, and details beat the search form. The dialog is drawn last so it overlays
    // them.
    Box(modifier = Modifier.fillMaxSize().background(SearchBg)) {
        // Copied into a local so the smart cast to non-null holds in the branches below.
        val url = playbackUrl.value
        when {
            url != null && playbackIsLiveTv.value -> {
                // Up and Down zap to the previous and next channel of the results, round the list.
                val zap = { step: Int ->
                    val index = channelResults.indexOfFirst { it.streamId == playbackChannel.value?.streamId }
                    if (index >= 0) {
                        // Adding the size before the modulo keeps the index in range: with 5
                        // results, index 0 and step -1 give 4, and index 4 and step 1 give 0. If
                        // the playing channel is no longer in the results, index is -1 and nothing
                        // happens.
                        val channel = channelResults[(index + step + channelResults.size) % channelResults.size]
                        showLiveInfoBar.value = true
                        coroutineScope.launch {
                            // A positive step goes to the next channel and a negative one to the
                            // previous; both get the state to update for the new channel.
                            if (step > 0) playNextChannel(homeViewModel, channel, playbackUrl, playbackTitle, playbackPoster, playbackChannel)
                            else playPreviousChannel(homeViewModel, channel, playbackUrl, playbackTitle, playbackPoster, playbackChannel)
                        }
                    }
                }
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .focusRequester(livePlayerFocusRequester)
                        .onKeyEvent {
                            // Only key-down is handled, so a press zaps once and its key-up is not
                            // consumed.
                            if (it.type != KeyEventType.KeyDown) return@onKeyEvent false
                            when (it.key) {
                                // Up moves back one place in the result list and Down moves
                                // forward one, for both arrow and channel keys.
                                Key.DirectionUp, Key.ChannelUp -> zap(-1)
                                Key.DirectionDown, Key.ChannelDown -> zap(1)
                                // Center shows the info bar; if the bar is already shown, the
                                // value does not change and the hide timer is not restarted.
                                Key.DirectionCenter, Key.Enter -> showLiveInfoBar.value = true
                                else -> return@onKeyEvent false
                            }
                            // Returning true consumes the handled keys so focus does not also move
                            // on them.
                            true
                        }
                        .focusable()
                ) {
                    // The player reports the stream's track info as text, kept for the info bar's
                    // quality line.
                    LiveTvPlayer(streamUrl = url, onTracksInfoChanged = { liveQuality.value = it })
                    if (showLiveInfoBar.value) {
                        Column(
                            modifier = Modifier
                                .align(Alignment.BottomCenter)
                                .fillMaxWidth()
                                .background(Color.Black.copy(alpha = 0.75f))
                                .padding((16 * scalingFactor).dp)
                        ) {
                            Text(playbackTitle.value, color = Color.White, fontSize = (20 * scalingFactor).sp, fontWeight = FontWeight.Bold)
                            // The quality line is left out until the player has reported a
                            // non-blank value.
                            if (liveQuality.value.isNotBlank()) Text(liveQuality.value, color = SearchAccent, fontSize = (12 * scalingFactor).sp)
                            // Now and next from the short EPG that the channel's play and zap fetch.
                            homeViewModel.epgEntries.collectAsState().value.take(2).forEach { EpgRow(it, scalingFactor) }
                        }
                    }
                }
                // Back is only intercepted while the live player shows, so it closes the stream
                // instead of leaving the search screen.
                BackHandler(onBack = closePlayer)
            }
            // Movies and series episodes share this player; the series flag decides where progress
            // is saved and whether episodes are listed.
            url != null -> {
                val movie = clickedMovie.value
                val series = clickedSeries.value
                // An episode plays among its season's episodes, as the series info lists them.
                val episodes = if (playbackIsSeries.value) {
                    ((seriesInfo?.get("episodes") as? JsonObject)?.get(selectedSeason.value.toString()) as? JsonArray)?.mapNotNull { it as? JsonObject }.orEmpty()
                } else {
                    // A movie has no episode list, so the player gets an empty list.
                    emptyList()
                }
                // Maps a list index to the episode's id, file extension (mp4 when absent) and
                // title, or to null when the index is out of range.
                val episodeAt = { index: Int ->
                    episodes.getOrNull(index)?.let { Triple(it.text("id") ?: "", it.text("container_extension") ?: "mp4", it.text("title") ?: "") }
                }
                // Is -1 when the playing episode is not in the list; the takeIf below then leaves
                // next episode null, since episodeAt(0) would otherwise offer the first episode as
                // next.
                val currentIndex = episodes.indexOfFirst { it.text("id") == currentEpisodeId.value }
                // Each episode title is paired with 0L for the player's episode list.
                VideoPlayerScreen(
                    url = url,
                    title = playbackTitle.value,
                    subtitle = playbackSubtitle.value.takeIf { playbackIsSeries.value },
                    posterUrl = playbackPoster.value,
                    startPosition = playbackStartPosition.longValue,
                    episodes = episodes.map { (it.text("title") ?: "") to 0L },
                    onProgressUpdate = { position ->
                        if (playbackIsSeries.value) {
                            // Episode progress is saved under the series id with the episode title
                            // and season, where a missing season counts as 0.
                            series?.let { homeViewModel.saveEpisodeProgress(currentEpisodeId.value, it.seriesId, playbackSubtitle.value, selectedSeason.value ?: 0, position) }
                        } else {
                            // Movie progress is saved by stream id, and only while a clicked movie
                            // is present.
                            movie?.let { homeViewModel.updateMovieProgress(it.streamId, position) }
                        }
                    },
                    onEpisodeSelected = { index, _ ->
                        episodeAt(index)?.let { (id, ext, title) ->
                            coroutineScope.launch(block = SearchScreenPlaySelectedEpisode(homeViewModel, id, ext, title, currentEpisodeId, playbackSubtitle, playbackUrl, playbackStartPosition))
                        }
                    },
                    onNextEpisode = episodeAt(currentIndex + 1)?.takeIf { currentIndex >= 0 }?.let { (id, ext, title) ->
                        { coroutineScope.launch(block = SearchScreenPlayNextEpisode(homeViewModel, id, ext, title, currentEpisodeId, playbackSubtitle, playbackUrl, playbackStartPosition)) }
                    },
                    onClose = closePlayer
                )
            }
            // Clearing the movie on back drops to the search form, because no earlier branch
            // matches.
            clickedMovie.value != null -> MovieDetailsScreen(
                movie = clickedMovie.value!!,
                vodInfo = selectedVodInfo,
                viewModel = homeViewModel,
                onBack = { clickedMovie.value = null },
                onPlayMovie = { streamId ->
                    coroutineScope.launch(block = SearchScreenPlayClickedMovie(
                        homeViewModel, streamId, clickedMovie, playbackTitle, playbackPoster, playbackIsSeries, playbackIsLiveTv,
                        playbackStartPosition, pendingPlaybackUrl, showSearchContinueDialog, playbackUrl
                    ))
                }
            )
            // The series panel's mode and season live in this screen's state, so they are kept
            // while an episode plays and the panel comes back as it was.
            clickedSeries.value != null -> {
                // Taken once so the play callback below keeps this series even if the state
                // changes later.
                val series = clickedSeries.value!!
                SeriesDetailsPanel(
                    series = series,
                    detailMode = detailMode.value,
                    onModeChange = { detailMode.value = it },
                    selectedSeason = selectedSeason.value,
                    onSeasonChange = { selectedSeason.value = it },
                    onDismiss = {
                        clickedSeries.value = null
                        detailMode.value = SeriesDetailMode.MAIN_INFO
                        selectedSeason.value = null
                    },
                    viewModel = homeViewModel,
                    onPlay = { url, episodeTitle, episodeId ->
                        currentEpisodeId.value = episodeId
                        playbackTitle.value = series.name ?: ""
                        playbackSubtitle.value = episodeTitle
                        playbackPoster.value = series.cover ?: ""
                        playbackIsSeries.value = true
                        playbackIsLiveTv.value = false
                        coroutineScope.launch {
                            // This call gets both the pending URL slot and playbackUrl together
                            // with the dialog flag, so it decides whether the episode asks to
                            // resume or plays at once.
                            checkEpisodeResume(homeViewModel, episodeId, url, playbackStartPosition, pendingPlaybackUrl, showSearchContinueDialog, playbackUrl)
                        }
                    }
                )
            }
            else -> Column(modifier = Modifier.fillMaxSize().padding((24 * scalingFactor).dp)) {
                // Header row: the back button leaves the screen, and the text field takes the
                // width left over by its weight.
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy((12 * scalingFactor).dp)) {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.back), tint = Color.White)
                    }
                    Text(stringResource(R.string.search), color = Color.White, fontSize = (24 * scalingFactor).sp, fontWeight = FontWeight.Bold)
                    // The field shows the view model's query and sends each edit back to it, so
                    // the query flow is the only copy of the text.
                    OutlinedTextField(
                        value = searchQuery,
                        onValueChange = viewModel::onSearchQueryChange,
                        label = { Text(stringResource(R.string.search_by_name)) },
                        placeholder = { Text(stringResource(R.string.search_hint)) },
                        singleLine = true,
                        colors = OutlinedTextFieldDefaults.colors(focusedTextColor = Color.White, unfocusedTextColor = Color.White),
                        modifier = Modifier.weight(1f).focusRequester(searchFieldFocusRequester)
                    )
                    // Each press starts a free-form recognition with partial results and the same
                    // prompt text that is shown on screen while listening.
                    Button(onClick = {
                        speechRecognizer.startListening(Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
                            putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                            putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
                            putExtra(RecognizerIntent.EXTRA_PROMPT, context.getString(R.string.search_voice_prompt))
                        })
                    }) {
                        Icon(Icons.Default.Mic, contentDescription = null)
                        Text(stringResource(R.string.voice_search))
                    }
                }
                // The prompt stays visible while the listening flag is set, and that flag is
                // written by the recognition listener.
                if (isListening.value) {
                    Text(stringResource(R.string.search_voice_prompt), color = SearchAccent, modifier = Modifier.padding(top = 8.dp))
                }
                Row(modifier = Modifier.padding(vertical = (12 * scalingFactor).dp), horizontalArrangement = Arrangement.spacedBy((8 * scalingFactor).dp)) {
                    // One button per tab value; the selected one uses the accent color, and a
                    // press tells the view model to switch tabs.
                    SearchTab.entries.forEach { tab ->
                        Button(
                            onClick = { viewModel.onTabSelected(tab) },
                            colors = ButtonDefaults.buttonColors(containerColor = if (tab == selectedTab) SearchAccent else SearchCard)
                        ) {
                            // The when covers every tab, so a new tab value makes this stop
                            // compiling until it gets a label.
                            Text(stringResource(when (tab) {
                                SearchTab.LIVE_TV -> R.string.live_tv
                                SearchTab.MOVIES -> R.string.movies
                                SearchTab.SERIES -> R.string.series
                            }))
                        }
                    }
                }
                // Typed as List<Any> so one grid can show channels, movies or series, whichever
                // tab is selected.
                val results: List<Any> = when (selectedTab) {
                    SearchTab.LIVE_TV -> channelResults
                    SearchTab.MOVIES -> movieResults
                    SearchTab.SERIES -> seriesResults
                }
                when {
                    // The length check comes first, so a one-letter query such as "a" shows the
                    // minimum-length hint even when results exist.
                    searchQuery.length < 2 -> Text(stringResource(R.string.search_min_chars), color = Color.Gray)
                    results.isEmpty() -> Text(stringResource(R.string.search_no_results), color = Color.Gray)
                    else -> LazyVerticalGrid(
                        columns = GridCells.Adaptive(((if (selectedTab == SearchTab.LIVE_TV) 200 else 140) * scalingFactor).dp),
                        horizontalArrangement = Arrangement.spacedBy((8 * scalingFactor).dp),
                        verticalArrangement = Arrangement.spacedBy((8 * scalingFactor).dp)
                    ) {
                        // Item keys are the stream id for channels and movies and the series id
                        // for series, and every item spans one cell.
                        items(
                            count = results.size,
                            key = SearchScreenItemsKey({ (it as? Channel)?.streamId ?: (it as? Movie)?.streamId ?: (it as Series).seriesId }, results),
                            span = SearchScreenItemsSpan({ GridItemSpan(1) }, results),
                            contentType = SearchScreenItemsContentType(SearchScreenItemsNoContentType, results)
                        ) {
                            // The builder gets every state it writes when a result is clicked and
                            // returns a composable lambda that is called with this item scope and
                            // index.
                            SearchScreenItemContent(
                                results, scalingFactor, clickedMovie, clickedSeries, coroutineScope, homeViewModel,
                                livePlayerFocusRequester, playbackUrl, playbackTitle, playbackPoster, playbackIsSeries,
                                playbackIsLiveTv, playbackChannel, showLiveInfoBar, playedResultFocusRequester
                            )(this, it)
                        }
                    }
                }
            }
        }

        // The dialog shows over whatever view is current, and it only opens when a pending URL
        // waits for a choice.
        if (showSearchContinueDialog.value) {
            // Sets the start position, moves the pending URL into playbackUrl so the player opens,
            // and then clears the pending slot and closes the dialog.
            val resume = { from: Long ->
                playbackStartPosition.longValue = from
                playbackUrl.value = pendingPlaybackUrl.value
                pendingPlaybackUrl.value = null
                showSearchContinueDialog.value = false
            }
            // Continue keeps the saved position and start over passes 0; dismissing drops the
            // pending URL, so nothing plays.
            ContinueWatchingDialog(
                title = playbackTitle.value,
                savedPosition = playbackStartPosition.longValue,
                onContinueWatching = { resume(playbackStartPosition.longValue) },
                onStartOver = { resume(0L) },
                onDismiss = {
                    pendingPlaybackUrl.value = null
                    showSearchContinueDialog.value = false
                }
            )
        }
    }
}

/**
 * Gives null for a missing key or a JSON null, and otherwise the element's string value.
 */
private fun JsonObject.text(key: String): String? = get(key)?.takeIf { !it.isJsonNull }?.asString

/** One result: a poster (a channel's logo) with its name under it. */
@Composable
fun SearchResultCard(
    title: String,
    imageUrl: String?,
    scalingFactor: Float,
    isChannel: Boolean,
    @DrawableRes placeholder: Int,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // The same interaction source is passed to clickable, so the card can read its own focus state
    // for the border and title color.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick)
            .padding((4 * scalingFactor).dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A null or blank URL loads the placeholder drawable instead; channel logos use 16:9 and
        // Fit so they are not cut off, while posters use 2:3 and Crop. A focused card gets a 3 dp
        // white border.
        AsyncImage(
            model = imageUrl?.takeIf { it.isNotBlank() } ?: placeholder,
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(if (isChannel) 16f / 9f else 2f / 3f)
                .clip(RoundedCornerShape(8.dp))
                .background(SearchCard)
                .border(if (isFocused) 3.dp else 0.dp, if (isFocused) Color.White else Color.Transparent, RoundedCornerShape(8.dp)),
            contentScale = if (isChannel) ContentScale.Fit else ContentScale.Crop,
            placeholder = painterResource(placeholder),
            error = painterResource(placeholder)
        )
        // Titles wrap to two lines with an ellipsis, and unfocused ones are dimmed to 80 percent
        // white.
        Text(
            title,
            color = if (isFocused) Color.White else Color.White.copy(alpha = 0.8f),
            fontSize = (13 * scalingFactor).sp,
            textAlign = TextAlign.Center,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 4.dp)
        )
    }
}
