/*
 * Live TV: the categories on the left, the chosen category's channels in the middle, and on the
 * right the embedded player with the channel's broadcast schedule. A channel plays on the first
 * click and goes fullscreen on the second; fullscreen, Up and Down zap and OK opens the info bar
 * with now and next. Edit mode (behind the PIN when edit protection is on) hides, locks and
 * reorders on local copies that Save writes back; a locked category asks the PIN once a session.
 */
package com.os.player.ui.screens.live_tv

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.automirrored.filled.Sort
import androidx.compose.material.icons.filled.AspectRatio
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material.icons.filled.SwapVert
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.os.player.R
import com.os.player.buildExoPlayer
import com.os.player.data.models.Category
import com.os.player.data.models.Channel
import com.os.player.data.models.EpgEntry
import com.os.player.ui.screens.movies.SearchDialog
import com.os.player.ui.screens.movies.SortDialog
import com.os.player.ui.screens.settings.PinEntryDialog
import com.os.player.ui.utils.LocalScalingFactor
import com.os.player.ui.viewmodel.HomeViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The info bar stays up for this many milliseconds. The effect keyed on showInfoBar waits it out,
 * hides the bar and hands focus back to the player. The timer starts when the bar goes from hidden
 * to shown, so closing it early with Back cancels the wait, and reopening it starts a fresh 8000
 * ms.
 */
private const val INFO_BAR_MS = 8000L

/** The aspect ratio button steps through these PlayerView resize modes. */
private val resizeModes = listOf(
    AspectRatioFrameLayout.RESIZE_MODE_FIT,
    AspectRatioFrameLayout.RESIZE_MODE_FILL,
    AspectRatioFrameLayout.RESIZE_MODE_ZOOM
)

/**
 * Copies the list, takes the item out at from and inserts it at to, where to counts positions
 * after the removal. Example: [A, B, C, D].moved(0, 2) removes A to get [B, C, D] and inserts it
 * at 2, giving [B, C, A, D]; moved(3, 0) gives [D, A, B, C]. Both indices must lie inside the
 * list, or the Kotlin list calls throw.
 */
private fun <T> List<T>.moved(from: Int, to: Int): List<T> = toMutableList().apply { add(to, removeAt(from)) }

/**
 * Reads every list and flag from the view model as state, and keeps the screen's own state
 * locally: the selected channel, the fullscreen and overlay flags, the edit copies and the pending
 * PIN prompts. One ExoPlayer, created here, serves both layouts, and isFullscreen picks which
 * layout draws it. The PIN, search and sort dialogs are drawn after either layout, so they sit on
 * top. Choosing a channel only sets selectedChannel; keyed effects then mark it watched, load its
 * schedule, resolve its URL and prepare the player.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun LiveTvScreen(viewModel: HomeViewModel, onBack: () -> Unit = {}) {
    val categories by viewModel.liveCategories.collectAsState()
    val allChannels by viewModel.allLiveStreams.collectAsState()
    // Unlike allChannels, this is the open category's list as the view model serves it. The panel
    // shows it outside edit mode and zapping steps through it, while allChannels feeds the counts
    // and the lookup of the playing channel.
    val channels by viewModel.currentLiveStreams.collectAsState()
    val selectedCategoryId by viewModel.selectedLiveCategoryId.collectAsState()
    // Category ids whose PIN has been entered; a locked category in this set opens without asking
    // again.
    val sessionUnlockedCategoryIds by viewModel.sessionUnlockedLiveCategoryIds.collectAsState()
    val isEditMode by viewModel.isLiveEditMode.collectAsState()
    val parentalPin by viewModel.parentalPin.collectAsState()
    val parentalEditProtected by viewModel.parentalEditProtected.collectAsState()
    val epgEntries by viewModel.epgEntries.collectAsState()
    val isEpgLoading by viewModel.isEpgLoading.collectAsState()
    val searchQuery by viewModel.liveSearchQuery.collectAsState()
    val sortOrder by viewModel.liveSortOrder.collectAsState()
    val isLoading by viewModel.isLiveLoading.collectAsState()
    val scale = LocalScalingFactor.current
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()

    // Null until the first channel is picked. Its stream id keys the effects that mark the channel
    // watched, fetch its schedule and resolve its URL, so picking the same channel again starts
    // none of them.
    var selectedChannel by remember { mutableStateOf<Channel?>(null) }
    // Switches between the three-panel layout and the fullscreen one. Both draw the same
    // exoPlayer, so playback carries on across the switch.
    var isFullscreen by remember { mutableStateOf(false) }
    var showInfoBar by remember { mutableStateOf(false) }
    // The schedule panel over the fullscreen picture, opened from the info bar's schedule button
    // and closed with Back.
    var showFullEpg by remember { mutableStateOf(false) }
    // Holds one of the three resizeModes; the ratio button advances it and the player surface's
    // update step applies it.
    var resizeMode by remember { mutableIntStateOf(AspectRatioFrameLayout.RESIZE_MODE_FIT) }
    var showSearchDialog by remember { mutableStateOf(false) }
    var showSortDialog by remember { mutableStateOf(false) }

    // Edit mode works on these copies; Save writes them back, Cancel re-reads them
    var editSubMode by remember { mutableStateOf(EditSubMode.NONE) }
    var showEditPinDialog by remember { mutableStateOf(false) }
    // Also the source of the category column outside edit mode, so the order and hidden set shown
    // there come from these copies.
    var editCategoryList by remember { mutableStateOf<List<Category>>(emptyList()) }
    var hiddenCategoryIds by remember { mutableStateOf<Set<String>>(emptySet()) }
    var lockedCategoryIds by remember { mutableStateOf<Set<String>>(emptySet()) }
    var movingCategoryIndex by remember { mutableIntStateOf(-1) } // -1: no category is being moved
    var editChannelList by remember { mutableStateOf<List<Channel>>(emptyList()) }
    var hiddenChannelIds by remember { mutableStateOf<Set<String>>(emptySet()) } // stream ids as text
    var movingChannelIndex by remember { mutableIntStateOf(-1) }
    // A locked category opened outside edit mode, and one being unlocked in edit mode: both ask the PIN
    var normalUnlockPendingCategoryId by remember { mutableStateOf<String?>(null) }
    var unlockPendingCategoryId by remember { mutableStateOf<String?>(null) }

    // Attached to whichever player surface the current layout draws, so requests made after a
    // layout switch reach the right one.
    val playerFocusRequester = remember { FocusRequester() }
    val searchFocusRequester = remember { FocusRequester() }
    val sortFocusRequester = remember { FocusRequester() }
    val activeChannelFocusRequester = remember { FocusRequester() }
    val categoryListFocusRequester = remember { FocusRequester() }
    // Requesters for the info bar buttons; the ratio one takes focus when the bar opens.
    val liveRatioFR = remember { FocusRequester() }
    val previousFR = remember { FocusRequester() }
    val nextFR = remember { FocusRequester() }
    val epgFR = remember { FocusRequester() }
    val favoriteFR = remember { FocusRequester() }

    // The embedded player and the state its listener writes
    val exoPlayer = remember { buildExoPlayer(context).apply { playWhenReady = true } }
    // A Main-thread scope outside the composition's own scope, shared by the player listener and
    // the teardown, so the listener can launch work from player callbacks.
    val errorScope = remember { CoroutineScope(Dispatchers.Main) }
    // These are kept as MutableState objects rather than delegated, so the listener can be handed
    // the holders and write .value from its callbacks while the UI reads them back.
    val pendingErrorJob = remember { mutableStateOf<Job?>(null) }
    val stallWatchdogJob = remember { mutableStateOf<Job?>(null) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val retryCount = remember { mutableIntStateOf(0) }
    val videoTracks = remember { mutableStateOf<List<Tracks.Group>>(emptyList()) }
    val audioTracks = remember { mutableStateOf<List<Tracks.Group>>(emptyList()) }
    val textTracks = remember { mutableStateOf<List<Tracks.Group>>(emptyList()) }
    val currentVideoTrackIndex = remember { mutableStateOf<Int?>(null) }
    val currentAudioTrackIndex = remember { mutableStateOf<Int?>(null) }
    val currentTextTrackIndex = remember { mutableStateOf<Int?>(null) }
    val videoQuality = remember { mutableStateOf("") }
    // Null until the URL for the selected channel is known; the effect keyed on it loads the
    // stream.
    val streamUrl = remember { mutableStateOf<String?>(null) }

    // Keyed on the player and the lifecycle owner: a new owner tears down the old registration,
    // then registers the player listener and the lifecycle observer again. Its result, built by
    // LiveTvScreenTeardown, is handed everything this effect registered or started.
    DisposableEffect(exoPlayer, lifecycleOwner) {
        val listener = LiveTvPlayerListener(
            errorScope, exoPlayer, pendingErrorJob, errorMessage, stallWatchdogJob, retryCount,
            videoTracks, audioTracks, textTracks, currentVideoTrackIndex, currentAudioTrackIndex,
            currentTextTrackIndex, videoQuality, streamUrl, context
        )
        exoPlayer.addListener(listener)
        // Paused in the background, played again on return
        val lifecycleObserver = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_PAUSE -> exoPlayer.pause()
                // Player.STATE_IDLE, as before the first channel is prepared, is left alone on
                // resume; any other state is played again.
                Lifecycle.Event.ON_RESUME -> if (exoPlayer.playbackState != Player.STATE_IDLE) exoPlayer.play()
                else -> {}
            }
        }
        // A lifecycle observer added while the owner is already resumed receives the events up to
        // RESUMED at once. With no stream prepared yet, the idle check above keeps that replay
        // from playing.
        lifecycleOwner.lifecycle.addObserver(lifecycleObserver)
        LiveTvScreenTeardown(errorScope, lifecycleOwner, lifecycleObserver, listener, exoPlayer, stallWatchdogJob, pendingErrorJob)
    }

    // Keyed on Unit, so it runs once when the screen enters. LiveTvScreenViewModelReset, given the
    // view model, is the result whose dispose runs when the screen leaves.
    DisposableEffect(Unit) { LiveTvScreenViewModelReset(viewModel) }

    // Loads the categories when there are none yet; once there, the focus goes to them
    LaunchedEffect(categories.isEmpty()) {
        if (categories.isEmpty()) {
            viewModel.syncLiveOnDemand()
        } else {
            // The short wait lets the category column be laid out first. requestFocus throws when
            // its requester is attached to nothing, as in fullscreen, and runCatching absorbs
            // that.
            delay(100)
            runCatching { categoryListFocusRequester.requestFocus() }
        }
    }

    // Every emission reseeds the category edit copies, including the one that follows Save, so the
    // local order and the hidden and locked sets match what was stored.
    LaunchedEffect(categories) {
        editCategoryList = categories.sortedWith(CategorySortOrderComparator())
        hiddenCategoryIds = categories.filter { it.isHidden }.map { it.categoryId }.toSet()
        lockedCategoryIds = categories.filter { it.isLocked }.map { it.categoryId }.toSet()
    }

    // The edit list keeps the stored order whatever the chosen sort, so Save numbers it as shown;
    // Cancel goes back to the stored channels too
    val resetChannelEdits = {
        editChannelList = channels.sortedWith(
            if (channels.any { it.sortOrder != 0 }) LiveTvSortOrderComparator() else LiveTvChannelNumComparator()
        )
        hiddenChannelIds = channels.filter { it.isHidden }.map { it.streamId.toString() }.toSet()
    }
    // Reseeds the channel edit copy whenever the open category's channels change, including a
    // category switch during edit mode. The order is sortOrder when any channel has a non-zero
    // one, and channel number otherwise. A list never saved has all zeros and falls back to
    // numbers; after Save the indices 0, 1, 2 give a non-zero value as soon as there are two
    // channels.
    LaunchedEffect(channels) { resetChannelEdits() }

    // A new channel is marked as last watched and its schedule loaded
    DisposableEffect(selectedChannel?.streamId) {
        // Runs only when the stream id changes, so both calls happen once per channel switch.
        selectedChannel?.let { channel ->
            viewModel.updateChannelLastWatched(channel.streamId)
            viewModel.fetchEpg(channel.streamId.toString())
        }
        LiveTvScreenDisposeNoop()
    }

    LaunchedEffect(selectedChannel?.streamId) {
        val channel = selectedChannel ?: return@LaunchedEffect
        // The URL it writes keys the effect below, which loads it into the player.
        streamUrl.value = viewModel.getStreamUrl(channel.streamId.toString())
    }

    // A new stream starts with a clean error state and a full retry budget
    LaunchedEffect(streamUrl.value) {
        val url = streamUrl.value ?: return@LaunchedEffect
        // Cancels whatever job the listener left pending for the previous stream before the new
        // one loads.
        pendingErrorJob.value?.cancel()
        errorMessage.value = null
        retryCount.intValue = 0
        // setMediaItem replaces the previous item, and prepare with playWhenReady on starts the
        // new stream. Because the effect is keyed on the URL text, a channel whose URL equals the
        // one already loaded does not reload.
        exoPlayer.setMediaItem(MediaItem.fromUri(url))
        exoPlayer.prepare()
    }

    // Entering fullscreen hands focus to the player surface. Leaving waits 100 ms for the
    // three-panel layout to be placed, then focuses the active channel row. This also runs on
    // first composition with isFullscreen false, where runCatching covers the case of no row
    // holding the requester.
    LaunchedEffect(isFullscreen) {
        if (isFullscreen) {
            playerFocusRequest(playerFocusRequester)
        } else {
            delay(100)
            runCatching { activeChannelFocusRequester.requestFocus() }
        }
    }

    // Focuses the ratio button, then after INFO_BAR_MS hides the bar and returns focus to the
    // player. Setting showInfoBar to false from elsewhere changes the key and cancels this wait.
    LaunchedEffect(showInfoBar) {
        if (showInfoBar) {
            liveRatioFocusRequest(liveRatioFR)
            delay(INFO_BAR_MS)
            showInfoBar = false
            requestPlayerFocus(playerFocusRequester)
        }
    }

    // Prefers the copy from allChannels, so later emissions, such as a changed favourite flag,
    // show in the info bar and the title. Falls back to the picked object when allChannels lacks
    // it.
    val playingChannel = allChannels.find { it.streamId == selectedChannel?.streamId } ?: selectedChannel
    // This is -1 when the playing channel is not in the open category's list, for example after
    // switching category; the info bar then shows position 0.
    val channelIndex = channels.indexOfFirst { it.streamId == selectedChannel?.streamId }
    val playChannel: (Channel) -> Unit = { channel -> selectedChannel = channel }
    // A click on the channel already playing opens fullscreen; a click on any other channel starts
    // it in the embedded player.
    val onChannelClick: (Channel) -> Unit = { channel ->
        if (channel.streamId == selectedChannel?.streamId) isFullscreen = true else playChannel(channel)
    }
    // Neighbours wrap around with floorMod: with 5 channels, previous from index 0 is 4 and next
    // from 4 is 0. With index -1, next is 0 and previous is size - 2. Both actions are rebuilt on
    // each recomposition from the current list, and an empty list gives no-op actions.
    val onPrevious: () -> Unit =
        if (channels.isEmpty()) ({}) else ChannelClickAction(playChannel, channels[Math.floorMod(channelIndex - 1, channels.size)])
    val onNext: () -> Unit =
        if (channels.isEmpty()) ({}) else ChannelRowClick(playChannel, channels[Math.floorMod(channelIndex + 1, channels.size)])

    // Null is the all-channels entry. A locked category not yet unlocked this session only raises
    // the PIN prompt, and the fetch then happens in that prompt's success callback. The check
    // reads the local lockedCategoryIds, so a lock added in edit mode counts before Save.
    val onCategoryClick: (String?) -> Unit = { categoryId ->
        if (categoryId != null && categoryId in lockedCategoryIds && categoryId !in sessionUnlockedCategoryIds) {
            normalUnlockPendingCategoryId = categoryId
        } else {
            viewModel.fetchLiveStreams(categoryId)
        }
    }
    // Toggles membership of the local hidden set; nothing is stored until Save.
    val toggleCategoryHidden: (String) -> Unit = { id ->
        hiddenCategoryIds = if (id in hiddenCategoryIds) hiddenCategoryIds - id else hiddenCategoryIds + id
    }
    // Locking is free, unlocking asks the PIN
    val toggleCategoryLocked: (String) -> Unit = { id ->
        if (id in lockedCategoryIds) unlockPendingCategoryId = id else lockedCategoryIds = lockedCategoryIds + id
    }
    // The set holds stream ids as text, matching how it is seeded and how Save looks them up.
    val toggleChannelHidden: (String) -> Unit = { id ->
        hiddenChannelIds = if (id in hiddenChannelIds) hiddenChannelIds - id else hiddenChannelIds + id
    }
    // The picked row goes one place up or down while there is room; a click drops it at a row
    val moveCategoryBy = { index: Int, step: Int ->
        if (index + step in editCategoryList.indices) {
            // Example: index 2 with step -1 gives moved(2, 1), swapping the row with the one
            // above. The picked index follows to 1, so repeated presses keep moving the same row.
            // At the edges, such as index 0 with step -1, nothing changes.
            editCategoryList = editCategoryList.moved(index, index + step)
            movingCategoryIndex = index + step
        }
    }
    // With a row picked, drops it at the clicked index: picked 0 and clicked 3 turns [A, B, C, D]
    // into [B, C, D, A]. Either way the pick is cleared, so a click with nothing picked leaves the
    // index at -1.
    val onMoveSelectedCategory: (Int) -> Unit = { index ->
        if (movingCategoryIndex >= 0) editCategoryList = editCategoryList.moved(movingCategoryIndex, index)
        movingCategoryIndex = -1
    }
    // Same stepping and dropping as for categories, applied to the channel edit copy.
    val moveChannelBy = { index: Int, step: Int ->
        if (index + step in editChannelList.indices) {
            editChannelList = editChannelList.moved(index, index + step)
            movingChannelIndex = index + step
        }
    }
    val onMoveSelectedChannel: (Int) -> Unit = { index ->
        if (movingChannelIndex >= 0) editChannelList = editChannelList.moved(movingChannelIndex, index)
        movingChannelIndex = -1
    }
    // Leaves the edit copies as they are. It only clears the sub-mode, the picks and the view
    // model's edit flag, which isEditMode reads back.
    val endEditMode = {
        editSubMode = EditSubMode.NONE
        movingCategoryIndex = -1
        movingChannelIndex = -1
        viewModel.setLiveEditMode(false)
    }
    // Channels first: Room writes them before the category update re-hides the channels of
    // categories hidden or locked now
    val saveEdits = {
        viewModel.updateLocalChannels(editChannelList.mapIndexed { index, channel ->
            channel.copy(isHidden = channel.streamId.toString() in hiddenChannelIds, sortOrder = index)
        })
        viewModel.updateLocalCategories(editCategoryList.mapIndexed { index, category ->
            category.copy(
                isHidden = category.categoryId in hiddenCategoryIds,
                isLocked = category.categoryId in lockedCategoryIds,
                sortOrder = index
            )
        })
        endEditMode()
    }
    // Reseeds every copy from the stored categories and channels exactly as the two effects do, so
    // all unsaved edits are dropped without writing anything.
    val cancelEdits = {
        editCategoryList = categories.sortedWith(CategorySortOrderComparator())
        hiddenCategoryIds = categories.filter { it.isHidden }.map { it.categoryId }.toSet()
        lockedCategoryIds = categories.filter { it.isLocked }.map { it.categoryId }.toSet()
        resetChannelEdits()
        endEditMode()
    }

    // Null, "fav" and "recent" are the three fixed entries; any other id shows its category's
    // name, or nothing if the category is not found. An active search is appended in quotes, so
    // the query news under favourites reads as the favourites label followed by "news".
    val channelPanelTitle = when (selectedCategoryId) {
        null -> stringResource(R.string.all_channels)
        "fav" -> stringResource(R.string.favorites)
        "recent" -> stringResource(R.string.recent_watched)
        else -> categories.find { it.categoryId == selectedCategoryId }?.categoryName.orEmpty()
    } + if (searchQuery.isNotEmpty()) " \"$searchQuery\"" else ""

    // Shared by the embedded column and the fullscreen overlay; loading takes precedence over an
    // empty list.
    val epgList: @Composable (Modifier) -> Unit = { modifier ->
        Column(modifier) {
            Text(stringResource(R.string.broadcast_schedule), color = Color.White, fontSize = (16 * scale).sp, fontWeight = FontWeight.Bold)
            when {
                isEpgLoading -> CircularProgressIndicator(color = LiveAccent, modifier = Modifier.padding((12 * scale).dp))
                epgEntries.isEmpty() -> Text(stringResource(R.string.epg_not_found), color = Color.White.copy(alpha = 0.6f), fontSize = (13 * scale).sp)
                else -> LazyColumn {
                    items(epgEntries.size, contentType = ContentTypeFunction(NullContentType, epgEntries)) { index ->
                        EpgRowItem(index, epgEntries, scale)
                    }
                }
            }
        }
    }

    // The two branches are separate places in the composition, so switching draws a new player
    // surface bound to the same exoPlayer.
    if (isFullscreen) {
        Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
            // Up, Down and OK are read on the surface itself. It takes focus through focusable,
            // since the PlayerView inside refuses focus.
            LivePlayerSurface(
                exoPlayer, resizeMode, errorMessage.value,
                Modifier
                    .fillMaxSize()
                    .focusRequester(playerFocusRequester)
                    .onKeyEvent { event ->
                        if (event.type != KeyEventType.KeyDown) return@onKeyEvent false
                        // Only key-down events act. Up steps to the previous channel in the list
                        // and Down to the next. Other keys, Back among them, are left unconsumed.
                        when (event.key) {
                            Key.DirectionUp -> { onPrevious(); true }
                            Key.DirectionDown -> { onNext(); true }
                            Key.DirectionCenter, Key.Enter -> { showInfoBar = true; true }
                            else -> false
                        }
                    }
                    .focusable()
            )
            // The schedule sits over the right 35 per cent of the picture on a mostly opaque
            // background.
            if (showFullEpg) {
                epgList(
                    Modifier
                        .align(Alignment.CenterEnd)
                        .fillMaxHeight()
                        .fillMaxWidth(0.35f)
                        .background(LiveBg.copy(alpha = 0.92f))
                        .padding((16 * scale).dp)
                )
            }
            // Needs a playing channel. The now line uses the first EPG entry, or an empty EpgEntry
            // when there is none; the next line uses the second entry when there is one.
            if (showInfoBar && playingChannel != null) {
                Box(modifier = Modifier.align(Alignment.BottomCenter)) {
                    // The ratio action steps FIT, FILL, ZOOM and back to FIT by taking the current
                    // mode's index plus one, modulo three. The favourite action flips the flag
                    // against the playing channel's current value.
                    LiveInfoBarCall(
                        playingChannel, videoQuality.value, channelIndex + 1, channels.size, scale,
                        epgEntries.firstOrNull() ?: EpgEntry(), epgEntries.getOrNull(1),
                        liveRatioFR, previousFR, nextFR, epgFR, favoriteFR,
                        { resizeMode = resizeModes[(resizeModes.indexOf(resizeMode) + 1) % resizeModes.size] },
                        onPrevious,
                        onNext,
                        {
                            // Closing the bar also cancels its timer, since that effect is keyed
                            // on showInfoBar. The launched block is given the player's requester.
                            showInfoBar = false
                            showFullEpg = true
                            scope.launch(block = RefocusPlayerForFullEpg(playerFocusRequester))
                        },
                        ToggleChannelFavoriteAction({ viewModel.toggleChannelFavorite(it.streamId, !it.isFavorite) }, playingChannel)
                    )()
                }
            }
        }
        // Back peels off one layer at a time: the info bar first, then the schedule, then
        // fullscreen itself. With both the bar and the schedule open, three presses reach the
        // three-panel layout. Each of the first two hands the player's requester to a launched
        // block.
        BackHandler {
            when {
                showInfoBar -> {
                    showInfoBar = false
                    scope.launch(block = RefocusPlayerAfterInfoBar(playerFocusRequester))
                }
                showFullEpg -> {
                    showFullEpg = false
                    scope.launch(block = RefocusPlayerAfterFullEpg(playerFocusRequester))
                }
                else -> isFullscreen = false
            }
        }
    } else {
        // A toolbar on top, then categories, channels and player in widths of 26, 32 and 42 per
        // cent.
        Column(modifier = Modifier.fillMaxSize().background(LiveBg).padding((16 * scale).dp)) {
            FlowRow(
                modifier = Modifier.fillMaxWidth().padding(bottom = (12 * scale).dp),
                horizontalArrangement = Arrangement.spacedBy((8 * scale).dp, Alignment.End),
                verticalArrangement = Arrangement.spacedBy((8 * scale).dp)
            ) {
                val icon: @Composable (ImageVector) -> Unit = { Icon(it, contentDescription = null, tint = Color.White, modifier = Modifier.size((18 * scale).dp)) }
                val modeColor = { mode: EditSubMode -> if (editSubMode == mode) LiveAccent else LiveIdle }
                // With edit protection on and a PIN stored, the dialog comes first. With no PIN
                // set, protection is skipped and edit mode opens at once.
                if (!isEditMode) {
                    LivePillButton({ icon(Icons.Default.Edit) }, stringResource(R.string.edit), scalingFactor = scale) {
                        if (parentalEditProtected && !parentalPin.isNullOrEmpty()) {
                            showEditPinDialog = true
                        } else {
                            viewModel.setLiveEditMode(true)
                            editSubMode = EditSubMode.NONE
                        }
                    }
                } else {
                    // Each sub-mode button takes the accent colour while its mode is active; the
                    // rows receive editSubMode and act by it.
                    LivePillButton({ icon(Icons.Default.SwapVert) }, stringResource(R.string.move_category), scalingFactor = scale, color = modeColor(EditSubMode.MOVE_CATEGORY)) {
                        editSubMode = EditSubMode.MOVE_CATEGORY
                    }
                    LivePillButton({ icon(Icons.Default.VisibilityOff) }, stringResource(R.string.hide_category), scalingFactor = scale, color = modeColor(EditSubMode.HIDE_CATEGORY)) {
                        editSubMode = EditSubMode.HIDE_CATEGORY
                    }
                    LivePillButton({ icon(Icons.Default.Lock) }, stringResource(R.string.lock_category), scalingFactor = scale, color = modeColor(EditSubMode.LOCK_CATEGORY)) {
                        // Locking needs a PIN to exist, since unlocking asks for it. Without one,
                        // only a toast appears and the sub-mode stays as it was.
                        if (parentalPin.isNullOrEmpty()) {
                            Toast.makeText(context, context.getString(R.string.parental_lock_set_pin), Toast.LENGTH_SHORT).show()
                        } else {
                            editSubMode = EditSubMode.LOCK_CATEGORY
                        }
                    }
                    LivePillButton({ icon(Icons.Default.SwapVert) }, stringResource(R.string.move_channel), scalingFactor = scale, color = modeColor(EditSubMode.MOVE_CHANNEL)) {
                        editSubMode = EditSubMode.MOVE_CHANNEL
                    }
                    LivePillButton({ icon(Icons.Default.VisibilityOff) }, stringResource(R.string.hide_channel), scalingFactor = scale, color = modeColor(EditSubMode.HIDE_CHANNEL)) {
                        editSubMode = EditSubMode.HIDE_CHANNEL
                    }
                    LivePillButton({ icon(Icons.Default.Favorite) }, stringResource(R.string.favorite_add_remove), scalingFactor = scale, color = modeColor(EditSubMode.FAVORITE_CHANNEL)) {
                        editSubMode = EditSubMode.FAVORITE_CHANNEL
                    }
                    // Save writes only the channel copy of the open category, numbering sortOrder
                    // from 0 in the shown order, and every category likewise. Favourite flips made
                    // in edit mode travel inside those channel copies.
                    LivePillButton({ icon(Icons.Default.Save) }, stringResource(R.string.save), focusedColor = Color(0xFF2E7D32), scalingFactor = scale, onClick = saveEdits)
                    // Cancel drops all local changes and leaves edit mode.
                    LivePillButton({ icon(Icons.Default.Close) }, stringResource(R.string.cancel), focusedColor = Color.Red.copy(alpha = 0.6f), scalingFactor = scale, onClick = cancelEdits)
                }
            }
            Row(modifier = Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy((12 * scale).dp)) {
                // The column's requester is the one the first-load effect focuses.
                LazyColumn(modifier = Modifier.weight(0.26f).fillMaxHeight().focusRequester(categoryListFocusRequester)) {
                    // Edit mode lists every category, hidden ones included. Rows are keyed by
                    // category id, so each row keeps its identity while it moves.
                    if (isEditMode) {
                        items(
                            editCategoryList.size,
                            key = { editCategoryList[it].categoryId },
                            contentType = NullIndexedContentType(editCategoryList)
                        ) { index ->
                            EditableCategoryItemContent(
                                editCategoryList, allChannels, hiddenCategoryIds, movingCategoryIndex, selectedCategoryId,
                                lockedCategoryIds, scale, editSubMode,
                                { CategoryHiddenToggle(toggleCategoryHidden, it)() },
                                { CategoryLockToggle(toggleCategoryLocked, it)() },
                                { moveCategoryBy(it, -1) }, { moveCategoryBy(it, 1) }, { movingCategoryIndex = it }, onMoveSelectedCategory,
                                { CategoryClick(onCategoryClick, it)() }
                            )(this, index)
                        }
                    } else {
                        // The fixed entries count from allChannels, whatever category is open:
                        // favourites by isFavorite and recent by a non-null lastWatchedAt.
                        item { with(AllChannelsItem(allChannels, selectedCategoryId, scale, onCategoryClick)) { invoke() } }
                        item { with(FavoritesItem(allChannels.count { it.isFavorite }, selectedCategoryId, scale, onCategoryClick)) { invoke() } }
                        item { with(RecentItem(allChannels.count { it.lastWatchedAt != null }, selectedCategoryId, scale, onCategoryClick)) { invoke() } }
                        // Built from the edit copies, so outside edit mode this is the stored
                        // order minus the hidden categories. Locked categories still show, and
                        // each row gets both lock sets.
                        val visibleCategories = editCategoryList.filterNot { it.categoryId in hiddenCategoryIds }
                        items(visibleCategories.size, contentType = ItemContentTypeFunction(NullContentType, visibleCategories)) { index ->
                            CategoryItemContent(
                                visibleCategories, allChannels, lockedCategoryIds, sessionUnlockedCategoryIds,
                                selectedCategoryId, scale, onCategoryClick
                            )(this, index)
                        }
                    }
                }
                // Edit mode shows the channel edit copy; otherwise the panel shows the view
                // model's list with its search and sort. The favourite callback here only flips
                // the flag on the copy, and the change is stored on Save.
                EditableChannelsPanelCall(
                    Modifier.weight(0.32f).fillMaxHeight(), channelPanelTitle, if (isEditMode) editChannelList else channels,
                    selectedChannel, scale, activeChannelFocusRequester, searchFocusRequester, sortFocusRequester,
                    { showSearchDialog = true }, { showSortDialog = true }, onChannelClick, isEditMode, editSubMode,
                    hiddenChannelIds, movingChannelIndex,
                    { ToggleChannelHiddenAction(toggleChannelHidden, it)() },
                    { channel ->
                        editChannelList = editChannelList.map { if (it.streamId == channel.streamId) it.copy(isFavorite = !it.isFavorite) else it }
                    },
                    { moveChannelBy(it, -1) }, { moveChannelBy(it, 1) }, { movingChannelIndex = it }, onMoveSelectedChannel
                )()
                Column(modifier = Modifier.weight(0.42f).fillMaxHeight()) {
                    // The embedded surface is 16:9 and goes fullscreen on click, but only once a
                    // channel is selected.
                    LivePlayerSurface(
                        exoPlayer, resizeMode, errorMessage.value,
                        Modifier
                            .fillMaxWidth()
                            .aspectRatio(16f / 9f)
                            .focusRequester(playerFocusRequester)
                            .clickable { if (selectedChannel != null) isFullscreen = true }
                    )
                    // Joins the name and the quality with a bullet and drops blank parts, so with
                    // no quality known only the name shows.
                    playingChannel?.let { channel ->
                        Text(
                            listOf(channel.name.orEmpty(), videoQuality.value).filter { it.isNotBlank() }.joinToString("  •  "),
                            color = Color.White, fontSize = (15 * scale).sp, fontWeight = FontWeight.Bold,
                            modifier = Modifier.padding(vertical = (8 * scale).dp)
                        )
                        // The schedule takes the height left under the title.
                        epgList(Modifier.weight(1f))
                    }
                }
            }
        }
        // The overlay covers only a first load; a refresh while categories exist runs without it.
        if (isLoading && categories.isEmpty()) {
            Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.8f)), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    CircularProgressIndicator(color = LiveAccent)
                    Text(stringResource(R.string.updating_live_tv), color = Color.White.copy(alpha = 0.7f), fontSize = (15 * scale).sp)
                }
            }
        }
        // Back first clears an active search and leaves the screen only when there is none.
        BackHandler { if (searchQuery.isNotEmpty()) viewModel.setLiveSearchQuery("") else onBack() }
    }

    // On success the first callback enters edit mode; the second only closes the dialog.
    if (showEditPinDialog) {
        PinEntryDialog(scale, {
            showEditPinDialog = false
            viewModel.setLiveEditMode(true)
            editSubMode = EditSubMode.NONE
        }, { showEditPinDialog = false }, parentalPin ?: "")
    }
    // Outside edit mode, a correct PIN records the session unlock in the view model and opens the
    // category the pending id held back.
    normalUnlockPendingCategoryId?.let { categoryId ->
        PinEntryDialog(scale, {
            viewModel.unlockLiveCategory(categoryId)
            viewModel.fetchLiveStreams(categoryId)
            normalUnlockPendingCategoryId = null
        }, { normalUnlockPendingCategoryId = null }, parentalPin ?: "")
    }
    // In edit mode, a correct PIN only drops the id from the local lock set; the category stays
    // locked in storage until Save.
    unlockPendingCategoryId?.let { categoryId ->
        PinEntryDialog(scale, {
            lockedCategoryIds = lockedCategoryIds - categoryId
            unlockPendingCategoryId = null
        }, { unlockPendingCategoryId = null }, parentalPin ?: "")
    }
    // Setting a query closes the dialog at once. Both ways out launch a block given the search
    // button's requester.
    if (showSearchDialog) {
        SearchDialog(
            query = searchQuery,
            onQueryChange = {
                viewModel.setLiveSearchQuery(it)
                showSearchDialog = false
                scope.launch { requestSearchFocusAfterQuery(searchFocusRequester) }
            },
            onDismiss = {
                showSearchDialog = false
                scope.launch { requestSearchFocusAfterDismiss(searchFocusRequester) }
            }
        )
    }
    // Works the same way for sort, using the sort button's requester.
    if (showSortDialog) {
        SortDialog(
            sortOrder = sortOrder,
            onSortChange = {
                viewModel.setLiveSortOrder(it)
                showSortDialog = false
                scope.launch { requestSortFocusAfterSortChange(sortFocusRequester) }
            },
            onDismiss = {
                showSortDialog = false
                scope.launch { requestSortFocusAfterDismiss(sortFocusRequester) }
            }
        )
    }
}

/** The player's picture (never focused itself) and the playback error over it. */
@androidx.annotation.OptIn(UnstableApi::class)
@Composable
private fun LivePlayerSurface(exoPlayer: ExoPlayer, resizeMode: Int, errorMessage: String?, modifier: Modifier) {
    // Black shows behind the video, with the error text on top when there is one.
    Box(modifier = modifier.background(Color.Black)) {
        // factory runs once for each composed surface and binds the shared player. update runs on
        // recomposition and applies the current resize mode.
        AndroidView(
            factory = { ctx ->
                PlayerView(ctx).apply {
                    player = exoPlayer
                    // No built-in controls: the screen's own keys and info bar drive playback.
                    useController = false
                    keepScreenOn = true
                    // The PlayerView and its children take no focus, so D-pad focus stays on the
                    // Compose node around it that handles keys and clicks.
                    isFocusable = false
                    descendantFocusability = android.view.ViewGroup.FOCUS_BLOCK_DESCENDANTS
                }
            },
            update = { it.resizeMode = resizeMode },
            modifier = Modifier.fillMaxSize()
        )
        // Shown centred over the picture while errorMessage holds text; loading a new stream
        // clears it.
        errorMessage?.let { message ->
            Text(
                text = "⚠️ $message",
                color = Color.White,
                fontSize = 16.sp,
                modifier = Modifier
                    .align(Alignment.Center)
                    .background(Color.Black.copy(alpha = 0.85f), RoundedCornerShape(12.dp))
                    .padding(horizontal = 24.dp, vertical = 16.dp)
            )
        }
    }
}

/**
 * The channel list with its title and the search and sort buttons; in edit mode the rows act by
 * the edit sub-mode and moves go by row index.
 */
@Composable
fun EditableChannelsPanel(
    modifier: Modifier,
    title: String,
    channels: List<Channel>,
    selectedChannel: Channel?,
    scalingFactor: Float,
    activeChannelFocusRequester: FocusRequester,
    searchFocusRequester: FocusRequester,
    sortFocusRequester: FocusRequester,
    onSearchClick: () -> Unit,
    onSortClick: () -> Unit,
    onChannelClick: (Channel) -> Unit,
    isEditMode: Boolean,
    editSubMode: EditSubMode,
    hiddenChannelIds: Set<String>,
    movingChannelIndex: Int,
    onToggleChannelHidden: (Channel) -> Unit,
    onToggleChannelFavorite: (Channel) -> Unit,
    onMoveChannelUp: (Int) -> Unit,
    onMoveChannelDown: (Int) -> Unit,
    onSelectMovingChannel: (Int) -> Unit,
    onMoveSelectedChannel: (Int) -> Unit
) {
    // A header with the title and the search and sort buttons, then the list.
    Column(modifier = modifier) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(bottom = (8 * scalingFactor).dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy((8 * scalingFactor).dp)
        ) {
            // The title takes the remaining width on one line, keeping both buttons at the right
            // end.
            Text(
                title.uppercase(), color = Color.White, fontSize = (16 * scalingFactor).sp,
                fontWeight = FontWeight.Bold, maxLines = 1, modifier = Modifier.weight(1f)
            )
            val icon: @Composable (ImageVector) -> Unit = { Icon(it, contentDescription = null, tint = Color.White, modifier = Modifier.size((18 * scalingFactor).dp)) }
            // The buttons carry the requesters the screen uses to bring focus back after their
            // dialogs close.
            LivePillButton({ icon(Icons.Default.Search) }, stringResource(R.string.search), scalingFactor = scalingFactor, focusRequester = searchFocusRequester, onClick = onSearchClick)
            LivePillButton({ icon(Icons.AutoMirrored.Filled.Sort) }, stringResource(R.string.sort), scalingFactor = scalingFactor, focusRequester = sortFocusRequester, onClick = onSortClick)
        }
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            if (isEditMode) {
                // Rows are keyed by stream id in both modes, so ids must be unique within the
                // list, since LazyColumn rejects duplicate keys. Moves then keep each row's
                // identity.
                items(
                    channels.size,
                    key = EditableChannelKey({ _, channel -> channel.streamId }, channels),
                    contentType = EditableChannelIndexedContentType(channels)
                ) { index ->
                    EditableChannelIndexedItem(
                        channels, hiddenChannelIds, movingChannelIndex, selectedChannel, scalingFactor, editSubMode,
                        onToggleChannelHidden, onToggleChannelFavorite, onMoveChannelUp, onMoveChannelDown,
                        onSelectMovingChannel, onMoveSelectedChannel, onChannelClick
                    )(this, index)
                }
            } else {
                // Only normal mode hands out the active channel requester, which the screen
                // focuses on leaving fullscreen.
                items(
                    channels.size,
                    key = ChannelItemKey({ (it as Channel).streamId }, channels),
                    contentType = ChannelItemContentType(NullContentType, channels)
                ) { index ->
                    ChannelItemContent(channels, selectedChannel, scalingFactor, activeChannelFocusRequester, onChannelClick)(this, index)
                }
            }
        }
    }
}

/**
 * The fullscreen info bar: the channel, its place in the list and the picture quality, now and
 * next from the short EPG, and the aspect ratio, previous, next, schedule and favourite buttons.
 */
@Composable
fun LiveInfoBar(
    channel: Channel,
    videoQuality: String,
    channelPosition: Int,
    channelCount: Int,
    scalingFactor: Float,
    current: EpgEntry,
    next: EpgEntry?,
    ratioFocusRequester: FocusRequester,
    previousFocusRequester: FocusRequester,
    nextFocusRequester: FocusRequester,
    epgFocusRequester: FocusRequester,
    favoriteFocusRequester: FocusRequester,
    onRatio: () -> Unit,
    onPrevious: () -> Unit,
    onNext: () -> Unit,
    onEpg: () -> Unit,
    onFavorite: () -> Unit
) {
    // Fades from transparent to near-black so the text reads over the picture.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.9f))))
            .padding((24 * scalingFactor).dp),
        verticalArrangement = Arrangement.spacedBy((6 * scalingFactor).dp)
    ) {
        // Example: the third of 40 channels reads 3 / 40, then two spaces and the name, then the
        // quality after a bullet when it isn't blank.
        Text(
            "$channelPosition / $channelCount  ${channel.name.orEmpty()}" + if (videoQuality.isNotBlank()) "  •  $videoQuality" else "",
            color = Color.White, fontSize = (18 * scalingFactor).sp, fontWeight = FontWeight.Bold
        )
        // A blank title, as from the empty EpgEntry the screen passes when there is no schedule,
        // shows the not-found text instead.
        val nowTitle = epgText(current.title).ifBlank { stringResource(R.string.epg_not_found) }
        Text("${stringResource(R.string.now)}: ${epgTime(current)} $nowTitle", color = Color.White, fontSize = (14 * scalingFactor).sp)
        // The next line appears only when a second entry exists.
        next?.let {
            Text("${stringResource(R.string.next)}: ${epgTime(it)} ${epgText(it.title)}", color = Color.White.copy(alpha = 0.7f), fontSize = (14 * scalingFactor).sp)
        }
        Row(horizontalArrangement = Arrangement.spacedBy((8 * scalingFactor).dp)) {
            // Each call remembers its own interaction source. The five calls come in a fixed
            // order, so each keeps its slot across recompositions.
            val button: @Composable (ImageVector, String, FocusRequester, () -> Unit) -> Unit = { icon, label, focusRequester, onClick ->
                LivePillButtonCall(
                    { Icon(icon, contentDescription = null, tint = Color.White, modifier = Modifier.size((18 * scalingFactor).dp)) },
                    label, LiveAccent, remember { MutableInteractionSource() }, scalingFactor, LiveIdle, focusRequester, onClick
                )()
            }
            // Ratio comes first and is the button focused when the bar opens.
            button(Icons.Default.AspectRatio, stringResource(R.string.player_aspect_ratio), ratioFocusRequester, onRatio)
            button(Icons.Default.SkipPrevious, stringResource(R.string.prev_channel), previousFocusRequester, onPrevious)
            button(Icons.Default.SkipNext, stringResource(R.string.next_channel), nextFocusRequester, onNext)
            button(Icons.AutoMirrored.Filled.List, stringResource(R.string.epg), epgFocusRequester, onEpg)
            // The icon and label follow the channel's current favourite flag.
            button(
                if (channel.isFavorite) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                stringResource(if (channel.isFavorite) R.string.fav_remove else R.string.fav_add),
                favoriteFocusRequester, onFavorite
            )
        }
    }
}
