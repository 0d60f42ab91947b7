/*
 * Draws a Compose video player around one ExoPlayer per URL and keeps its state in remembered
 * MutableStates. VodPlayerEffect receives the player and the URL-keyed states. A polling loop
 * refreshes the position and progress, and other effects time the auto-hide, the focus moves and
 * the auto-next countdown. Keys reach the root box first, which reveals hidden controls, then the
 * seek bar, control row and side panels; openPanel chooses EpisodePanel or SettingsPanel.
 * attachVodPlayer adds a VideoPlayerListener and a pause-on-background observer to a player, and
 * the file also holds the focus helpers, track labelling, formatTime and resolveStreamMimeType.
 */
package com.os.player.player

import android.util.Log
import android.view.ViewGroup
import androidx.activity.compose.BackHandler
import androidx.annotation.OptIn
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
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
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.AspectRatio
import androidx.compose.material.icons.filled.Audiotrack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.FastForward
import androidx.compose.material.icons.filled.FastRewind
import androidx.compose.material.icons.filled.HighQuality
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Replay
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material.icons.filled.Subtitles
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import coil.compose.AsyncImage
import com.os.player.R
import com.os.player.buildExoPlayer
import com.os.player.utils.UserAgentUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.Locale

/**
 * The speed panel's choices in display order. selectSpeed applies any of them, and the control
 * row's reset button sets 1.0.
 */
private val SPEEDS = listOf(0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f)
/**
 * resizeMode indexes this list and ControlRow cycles it with (mode + 1) % 3, so FIT goes to FILL,
 * then ZOOM, then back to FIT. resizeLabels in ControlRow must keep the same order and size.
 */
private val RESIZE_MODES = listOf(
    AspectRatioFrameLayout.RESIZE_MODE_FIT,
    AspectRatioFrameLayout.RESIZE_MODE_FILL,
    AspectRatioFrameLayout.RESIZE_MODE_ZOOM
)
/**
 * openPanel holds one of these five names or null. Any name other than episodes goes to
 * SettingsPanel, whose title and list fall back to the video tracks for an unknown name.
 */
private const val PANEL_EPISODES = "episodes"
private const val PANEL_SPEED = "speed"
private const val PANEL_AUDIO = "audio"
private const val PANEL_SUBTITLE = "subtitle"
private const val PANEL_VIDEO = "video"
/**
 * Ticks of the auto-next countdown. Each tick waits 1000 ms, so the next episode starts about 10 s
 * after the overlay appears.
 */
private const val AUTO_NEXT_SECONDS = 10
/**
 * Measured in playing time only: the poll loop adds 500 ms per tick while the player plays, so 20
 * playing ticks trigger one report and paused time does not count.
 */
private const val PROGRESS_INTERVAL_MS = 10_000L
/**
 * Idle time before the controls fade; any change of lastInteraction restarts it.
 */
private const val CONTROLS_TIMEOUT_MS = 5_000L
/**
 * Highlight for focused buttons and rows, the filled part of the seek bar and the episode
 * subtitle. At 30% alpha it marks a selected panel row.
 */
private val Accent = Color(0xFF4A6FA5)

/**
 * Full-screen VOD player for movies and series episodes. Series pass their episode list, the
 * episode picker callback and the next episode, which also plays by itself after a countdown
 * when an episode ends. The position is reported every 10 s while playing and on close.
 */
@OptIn(UnstableApi::class)
@Composable
fun VideoPlayerScreen(
    url: String,
    title: String,
    subtitle: String? = null,
    posterUrl: String = "",
    isLive: Boolean = false,
    startFullscreen: Boolean = false,
    startPosition: Long = 0L,
    episodes: List<Pair<String, Long>> = emptyList(),
    onProgressUpdate: (Long) -> Unit = {},
    onEpisodeSelected: (Int, Long) -> Unit = { _, _ -> },
    onNextEpisode: (() -> Unit)? = null,
    onClose: () -> Unit
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Tied to this composition: coroutines started in it are cancelled when the screen leaves. It
    // goes to the effect as the player scope.
    val scope = rememberCoroutineScope()
    // rememberUpdatedState lets the long-lived poll loop and close call the newest callback
    // without restarting the loop that is keyed on the player.
    val currentOnProgress by rememberUpdatedState(onProgressUpdate)
    // Read by the auto-next effect, which is keyed only on the overlay flag, so a new
    // onNextEpisode lambda still reaches it.
    val currentOnNext by rememberUpdatedState(onNextEpisode)

    // One player per URL: the next episode gets a fresh player and the old one is released by
    // VodPlayerDisposable.
    val exoPlayer = remember(url) {
        // Seeks before prepare, so loading starts at startPosition; a position of 0 skips the
        // seek. startPosition is not a key, so a new value alone does not rebuild the player.
        // playWhenReady starts playback as soon as enough is buffered.
        buildExoPlayer(context).apply {
            setMediaItem(MediaItem.fromUri(url))
            if (startPosition > 0L) seekTo(startPosition)
            prepare()
            playWhenReady = true
        }
    }
    // Written by VideoPlayerListener
    val isPlaying = remember(url) { mutableStateOf(false) }
    val isFirstFrameRendered = remember(url) { mutableStateOf(false) }
    // Seeded from the player, so the buffering spinner is correct before the listener's first
    // callback.
    val playbackState = remember(url) { mutableIntStateOf(exoPlayer.playbackState) }
    // Any non-null value shows the error card near the end of the screen.
    val errorMessage = remember(url) { mutableStateOf<String?>(null) }
    val showAutoNextOverlay = remember(url) { mutableStateOf(false) }
    // Set before the auto-next call, so the countdown can invoke the next episode at most once per
    // URL.
    val autoNextTriggered = remember(url) { mutableStateOf(false) }
    // These two states are only handed to the effect; nothing else in this screen reads them.
    val triedMimeRecovery = remember(url) { mutableStateOf(false) }
    val retryCount = remember(url) { mutableIntStateOf(0) }
    // Shown as the video button's text, joined by a bar, with blank parts dropped.
    val videoRes = remember(url) { mutableStateOf("") }
    val videoCodec = remember(url) { mutableStateOf("") }
    // Track groups as reported. The panels and selectTrack count their tracks in one flat sequence
    // across all groups.
    val videoTracks = remember(url) { mutableStateOf<List<Tracks.Group>>(emptyList()) }
    val audioTracks = remember(url) { mutableStateOf<List<Tracks.Group>>(emptyList()) }
    val textTracks = remember(url) { mutableStateOf<List<Tracks.Group>>(emptyList()) }
    // Flat indices into those sequences. Null means no track is chosen; for subtitles it marks the
    // off row.
    val currentVideoTrackIndex = remember(url) { mutableStateOf<Int?>(null) }
    val currentAudioTrackIndex = remember(url) { mutableStateOf<Int?>(null) }
    val currentTextTrackIndex = remember(url) { mutableStateOf<Int?>(null) }
    // Keyed on the URL, so the shown speed returns to 1x for each new stream.
    val speed = remember(url) { mutableFloatStateOf(1f) }
    // The screen's own state
    val showControls = remember { mutableStateOf(!startFullscreen) }
    // Time of the last interaction. It keys the auto-hide effect, so every change restarts the 5 s
    // wait.
    val lastInteraction = remember { mutableLongStateOf(System.currentTimeMillis()) }
    val openPanel = remember { mutableStateOf<String?>(null) }
    // Starts at startPosition, so the time label is correct before the first poll.
    val position = remember { mutableLongStateOf(startPosition) }
    // Stays 0 while the player reports an unknown duration (C.TIME_UNSET is negative). seekBy and
    // the bar fraction treat 0 as no known end.
    val duration = remember { mutableLongStateOf(0L) }
    // True during a drag. While it holds, the poll stops writing position, and the bar and label
    // follow sliderPosition.
    val isSeeking = remember { mutableStateOf(false) }
    // Bar width in pixels from onSizeChanged, handed to awaitSeekGesture together with
    // sliderPosition.
    val seekBarWidth = remember { mutableIntStateOf(0) }
    // Fraction from 0 to 1 of the dragged bar. Multiplied by the duration it gives the label's
    // target: 0.25 of 3 600 000 ms shows 15:00.
    val sliderPosition = remember { mutableFloatStateOf(0f) }
    // Index into RESIZE_MODES; 0 is FIT.
    val resizeMode = remember { mutableIntStateOf(0) }
    val autoNextCountdown = remember { mutableIntStateOf(AUTO_NEXT_SECONDS) }
    // rootFR takes focus while the controls are hidden and playPauseFR while they show. The other
    // requesters wire the arrow-key moves between the top bar, the seek bar and the control row.
    val rootFR = remember { FocusRequester() }
    val backBtnFR = remember { FocusRequester() }
    val resetBtnFR = remember { FocusRequester() }
    val progressFR = remember { FocusRequester() }
    val playPauseFR = remember { FocusRequester() }

    // Keyed on the player and the lifecycle owner. A new URL builds a new player, so the old
    // result is disposed and the effect runs again. The cast needs VodPlayerEffect to be a
    // one-argument function at runtime. The effect gets onNextEpisode as it is when the effect
    // starts, not through currentOnNext.
    @Suppress("UNCHECKED_CAST")
    DisposableEffect(
        exoPlayer, lifecycleOwner,
        effect = VodPlayerEffect(
            exoPlayer, lifecycleOwner, isPlaying, isFirstFrameRendered, episodes.isNotEmpty(), onNextEpisode,
            playbackState, errorMessage, showAutoNextOverlay, autoNextTriggered, url, scope, triedMimeRecovery,
            retryCount, videoRes, videoCodec, videoTracks, audioTracks, textTracks, currentVideoTrackIndex,
            currentAudioTrackIndex, currentTextTrackIndex
        ) as DisposableEffectScope.() -> DisposableEffectResult
    )

    // Position for the seek bar, and the progress report every 10 s of playback
    LaunchedEffect(exoPlayer) {
        // Playing time since the last report, in ms.
        var sinceReport = 0L
        // Runs until the player changes or the screen leaves; either one cancels the loop at its
        // delay.
        while (true) {
            // Skipped during a drag, so the poll does not pull the bar back from the dragged
            // position.
            if (!isSeeking.value) {
                position.longValue = exoPlayer.currentPosition
                // coerceAtLeast turns an unknown, negative duration into 0.
                duration.longValue = exoPlayer.duration.coerceAtLeast(0L)
            }
            delay(500)
            // Only playing half-seconds count. For example, 6 s played, then 30 s paused, then 4 s
            // played gives one report at the 10 s mark of play.
            if (exoPlayer.isPlaying) sinceReport += 500
            // Live streams never report. On a match, the counter starts again from 0.
            if (sinceReport >= PROGRESS_INTERVAL_MS && !isLive) {
                sinceReport = 0L
                currentOnProgress(exoPlayer.currentPosition)
            }
        }
    }

    // The controls hide after 5 s without a key, unless paused or a panel is open.
    LaunchedEffect(showControls.value, lastInteraction.longValue, openPanel.value, isPlaying.value) {
        // If any condition fails, the effect just ends and the controls stay. Each key change
        // cancels a pending delay and counts 5 s anew; opening and then closing a panel, for
        // example, restarts the wait.
        if (showControls.value && openPanel.value == null && isPlaying.value) {
            delay(CONTROLS_TIMEOUT_MS)
            showControls.value = false
        }
    }

    // When the controls show or hide, focus moves to play/pause or to the root. runCatching drops
    // the exception requestFocus throws for an unattached requester and leaves focus where it was.
    DisposableEffect(showControls.value) {
        runCatching { (if (showControls.value) playPauseFR else rootFR).requestFocus() }
        // Nothing to undo on dispose.
        EmptyDisposable()
    }

    // An open panel puts the focus on its current item (focusWhenShown); a closed panel or auto-next card gives it
    // back to the player: to the controls while they show, else to the root.
    LaunchedEffect(openPanel.value, showAutoNextOverlay.value) {
        // Waits for the next frame, so the composition that removed the panel or card is applied
        // before focus moves. While a panel or the card is still showing, nothing is requested
        // here.
        withFrameNanos { }
        runCatching {
            if (openPanel.value == null && !showAutoNextOverlay.value) (if (showControls.value) playPauseFR else rootFR).requestFocus()
        }
    }

    // Auto-next: the overlay counts down and then plays the next episode once.
    LaunchedEffect(showAutoNextOverlay.value) {
        if (showAutoNextOverlay.value) {
            // Reset on each show, so a second overlay counts the full 10 s again.
            autoNextCountdown.intValue = AUTO_NEXT_SECONDS
            // Hiding the overlay changes this effect's key, which cancels the loop at its delay,
            // so a cancelled countdown never reaches the call below.
            while (autoNextCountdown.intValue > 0) {
                delay(1000)
                autoNextCountdown.intValue--
            }
            // Checked again before acting. autoNextTriggered keeps a later show for the same URL
            // from invoking the next episode a second time.
            if (showAutoNextOverlay.value && !autoNextTriggered.value) {
                autoNextTriggered.value = true
                showAutoNextOverlay.value = false
                // With no next-episode callback, the overlay simply closes.
                currentOnNext?.invoke()
            }
        }
    }

    // Reports the final position first, except for live streams, so the saved progress matches the
    // position at closing.
    val close = {
        if (!isLive) currentOnProgress(exoPlayer.currentPosition)
        onClose()
    }
    // Back first closes an open panel. Only when no panel is open does it report the position and
    // leave.
    BackHandler {
        if (openPanel.value != null) openPanel.value = null else close()
    }

    // Clamped to 0 and, when the duration is known, to the duration. 5 000 ms minus 10 s seeks to
    // 0; 3 595 000 ms plus 10 s with a 3 600 000 ms duration seeks to 3 600 000. position is set
    // at once, so the label moves before the next poll.
    val seekBy = { seconds: Int ->
        var target = (exoPlayer.currentPosition + seconds * 1000L).coerceAtLeast(0L)
        if (duration.longValue > 0L) target = target.coerceAtMost(duration.longValue)
        exoPlayer.seekTo(target)
        position.longValue = target
    }
    val togglePlay = {
        if (exoPlayer.isPlaying) {
            exoPlayer.pause()
        } else {
            // An ended player stays ended on play(), so togglePlay rewinds to 0 first and restarts
            // finished media.
            if (exoPlayer.playbackState == Player.STATE_ENDED) exoPlayer.seekTo(0L)
            exoPlayer.play()
        }
    }
    // Applies the speed, updates the shown value and closes any panel. The control row's 1x button
    // uses it too.
    val selectSpeed = { value: Float ->
        exoPlayer.setPlaybackSpeed(value)
        speed.floatValue = value
        openPanel.value = null
    }
    // index is flat over all groups of the type, as VideoPlayerListener counts them. Choosing the
    // selected track again goes back to automatic choice (subtitles: off); null turns the type off.
    fun selectTrack(type: Int, groups: List<Tracks.Group>, index: Int?, wasSelected: Boolean) {
        // Starts from the current parameters and drops only this type's earlier override.
        val builder = exoPlayer.trackSelectionParameters.buildUpon().clearOverridesOfType(type)
        // Turns the type off for the subtitle off row, which passes a null index, or when the
        // selected subtitle is chosen again.
        if (index == null || (wasSelected && type == C.TRACK_TYPE_TEXT)) {
            builder.setTrackTypeDisabled(type, true)
        } else {
            builder.setTrackTypeDisabled(type, false)
            // A track chosen again leaves no override, so the player picks a track automatically.
            if (!wasSelected) {
                // Maps the flat index to a group and a position inside it by subtracting group
                // lengths. With groups of 2 and 3 tracks, index 3 skips the first group (rest
                // becomes 1) and picks track 1 of the second. An index at or past the total makes
                // first throw NoSuchElementException.
                var rest: Int = index
                val group = groups.first { g -> (rest < g.length).also { if (!it) rest -= g.length } }
                builder.setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, rest))
            }
        }
        // The player changes only once the built parameters are set here; the panel closes
        // afterwards.
        exoPlayer.trackSelectionParameters = builder.build()
        openPanel.value = null
    }

    // onPreviewKeyEvent runs from the root down before any child handles a key, so
    // InteractionKeyListener sees every key, even those a button consumes. focusRequester and
    // onKeyEvent come before focusable, so both bind to this box's own focus target.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .onPreviewKeyEvent(remember { InteractionKeyListener(lastInteraction) })
            .focusRequester(rootFR)
            .onKeyEvent {
                // Focus rests here only while the controls are hidden: any key brings them back, but for the
                // auto-next card's buttons.
                if (!showControls.value && !showAutoNextOverlay.value && it.type == KeyEventType.KeyDown && it.key != Key.Back) {
                    // Consumes the key, so the press that reveals the controls does not also act
                    // on them.
                    showControls.value = true
                    true
                } else {
                    // Keys while the controls show, keys during the auto-next card, and Back all
                    // pass on unconsumed, so Back still reaches BackHandler.
                    false
                }
            }
            .focusable()
    ) {
        // The view is built once by factory; update attaches the player and applies the current
        // resize mode.
        AndroidView(
            factory = { ctx ->
                PlayerView(ctx).apply {
                    // Media3's own controller is off, and keepScreenOn stops the display from
                    // sleeping while the view is shown.
                    useController = false
                    keepScreenOn = true
                    // The view cannot take focus and blocks its children from taking it, so D-pad
                    // focus stays in the Compose controls.
                    isFocusable = false
                    descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                }
            },
            update = {
                it.player = exoPlayer
                it.resizeMode = RESIZE_MODES[resizeMode.intValue]
            },
            modifier = Modifier.fillMaxSize()
        )

        // The poster covers the black view until the first frame. That flag is keyed on the URL,
        // so the poster returns for each new episode.
        if (!isFirstFrameRendered.value && posterUrl.isNotBlank()) {
            AsyncImage(
                model = posterUrl,
                contentDescription = null,
                contentScale = ContentScale.Fit,
                modifier = Modifier.fillMaxSize()
            )
        }
        // Shown only while buffering, over the video.
        if (playbackState.intValue == Player.STATE_BUFFERING) {
            CircularProgressIndicator(color = Color.White, modifier = Modifier.align(Alignment.Center))
        }

        AnimatedVisibility(
            visible = showControls.value,
            enter = fadeIn(),
            exit = fadeOut(),
            modifier = Modifier.align(Alignment.TopStart)
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Brush.verticalGradient(listOf(Color.Black.copy(alpha = 0.7f), Color.Transparent)))
                    .padding(24.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // BackButtonContent receives close plus the back, seek bar and start-over
                // requesters.
                BackButtonContent(close, backBtnFR, progressFR, resetBtnFR)
                // Down goes to the seek bar, or to the control row when live, since a live seek
                // bar cannot take focus. The cast works because StartOverFocusProperties is a
                // Function1, and receiver lambdas are one-argument functions at runtime.
                @Suppress("UNCHECKED_CAST")
                PlayerIconButton(
                    Icons.Default.Replay,
                    stringResource(R.string.player_start_over),
                    { exoPlayer.seekTo(0L) },
                    Modifier
                        .padding(start = 12.dp)
                        .onKeyEvent(remember(exoPlayer) { SeekToStartKeyListener(exoPlayer) })
                        .focusRequester(resetBtnFR)
                        .focusProperties(
                            StartOverFocusProperties(backBtnFR, progressFR, playPauseFR, !isLive, resetBtnFR)
                                as FocusProperties.() -> Unit
                        )
                )
                // weight(1f) gives the titles the rest of the row; a long title ends in an
                // ellipsis.
                Column(modifier = Modifier.padding(start = 16.dp).weight(1f)) {
                    Text(title, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    if (!subtitle.isNullOrBlank()) {
                        Text(subtitle, color = Color.White.copy(alpha = 0.75f), fontSize = 15.sp, maxLines = 1)
                    }
                }
            }
        }

        AnimatedVisibility(
            visible = showControls.value,
            enter = fadeIn(),
            exit = fadeOut(),
            modifier = Modifier.align(Alignment.BottomCenter)
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.8f))))
                    .padding(horizontal = 24.dp, vertical = 20.dp)
            ) {
                // The bar's focus state is read from this source so the bar can be drawn thicker.
                val progressSource = remember { MutableInteractionSource() }
                val progressFocused by progressSource.collectIsFocusedAsState()
                // The drag fraction while seeking, otherwise the position over the duration: 900
                // 000 of 3 600 000 ms gives 0.25. coerceIn caps a position past the end, and an
                // unknown duration gives 0.
                val fraction = when {
                    isSeeking.value -> sliderPosition.floatValue
                    duration.longValue > 0L -> (position.longValue.toFloat() / duration.longValue).coerceIn(0f, 1f)
                    else -> 0f
                }
                @Suppress("UNCHECKED_CAST")
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(24.dp)
                        .onSizeChanged { seekBarWidth.intValue = it.width }
                        // Restarted when isSeeking changes, so the release commits the last position.
                        .pointerInput(isSeeking.value, duration.longValue) {
                            // awaitSeekGesture receives setters for the drag flag and for the
                            // player's seek, plus the current duration. Duration is also a
                            // pointerInput key, so a new duration restarts the gesture handling.
                            awaitPointerEventScope {
                                awaitSeekGesture(
                                    { isSeeking.value = it },
                                    { exoPlayer.seekTo(it) },
                                    duration.longValue,
                                    isSeeking.value,
                                    seekBarWidth,
                                    sliderPosition
                                )
                            }
                        }
                        .onKeyEvent {
                            // Only key-down acts. Returning true keeps Left and Right from also
                            // moving focus off the bar.
                            if (it.type != KeyEventType.KeyDown) return@onKeyEvent false
                            when (it.key) {
                                // Each Left or Right press moves 10 s, subject to seekBy's
                                // clamping.
                                Key.DirectionLeft -> seekBy(-10)
                                Key.DirectionRight -> seekBy(10)
                                Key.DirectionCenter, Key.Enter -> togglePlay()
                                else -> return@onKeyEvent false
                            }
                            true
                        }
                        .focusRequester(progressFR)
                        .focusProperties(
                            SeekBarFocusProperties(
                                backBtnFR, resetBtnFR, playPauseFR, showControls.value, openPanel.value == null, progressFR
                            ) as FocusProperties.() -> Unit
                        )
                        .focusable(enabled = !isLive, interactionSource = progressSource)
                ) {
                    // The bar is 8 dp thick while focused and 4 dp otherwise; both layers use this
                    // height.
                    val barHeight = if (progressFocused) 8.dp else 4.dp
                    // The background track spans the full width.
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .height(barHeight)
                            .align(Alignment.CenterStart)
                            .background(Color.White.copy(alpha = 0.3f))
                    )
                    // The filled part covers that fraction of the width; 0.25 fills a quarter.
                    Box(
                        Modifier
                            .fillMaxWidth(fraction)
                            .height(barHeight)
                            .align(Alignment.CenterStart)
                            .background(Accent)
                    )
                }
                // Built and invoked in one step. The info text joins resolution and codec, so
                // 1080p and avc give 1080p | avc. The seek target is passed only during a drag:
                // 0.5 of 7 200 000 ms shows 1:00:00.
                ControlRowContent(
                    listOf(videoRes.value, videoCodec.value).filter { it.isNotBlank() }.joinToString(" | "),
                    position.longValue,
                    duration.longValue,
                    isLive,
                    playPauseFR,
                    speed.floatValue,
                    resizeMode.intValue,
                    onNextEpisode != null,
                    episodes.isNotEmpty(),
                    isPlaying.value,
                    togglePlay,
                    { seekBy(-10) },
                    { seekBy(10) },
                    if (isSeeking.value) (sliderPosition.floatValue * duration.longValue).toLong() else null,
                    seekBy,
                    { onNextEpisode?.invoke() },
                    { openPanel.value = PANEL_EPISODES },
                    { openPanel.value = PANEL_SPEED },
                    { openPanel.value = PANEL_AUDIO },
                    { openPanel.value = PANEL_SUBTITLE },
                    { openPanel.value = PANEL_VIDEO },
                    { showControls.value = false },
                    { resizeMode.intValue = it },
                    textTracks.value.isNotEmpty(),
                    selectSpeed,
                    progressFR,
                    backBtnFR,
                    showControls.value
                )()
            }
        }

        // Shown while openPanel is set. The panel has no requester of its own, so focus enters
        // through the current item's focusWhenShown.
        openPanel.value?.let { panel ->
            Box(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .fillMaxHeight()
                    .width(360.dp)
                    .background(Color(0xF0101820))
                    .padding(16.dp)
                    // Up and Down move within the panel; Left and Back close it.
                    .focusProperties { @kotlin.OptIn(ExperimentalComposeUiApi::class) exit = { FocusRequester.Cancel } }
                    .focusGroup()
            ) {
                // The episodes name shows EpisodePanel; every other name shows SettingsPanel.
                if (panel == PANEL_EPISODES) {
                    EpisodePanelContent(
                        stringResource(R.string.series_episodes_more),
                        title,
                        subtitle ?: "",
                        stringResource(R.string.player_next_episode),
                        onNextEpisode != null,
                        position.longValue,
                        episodes,
                        { openPanel.value = it },
                        { index, time ->
                            openPanel.value = null
                            // The panel closes first, then the caller gets the episode index and
                            // its time.
                            onEpisodeSelected(index, time)
                        },
                        {
                            // Start over rewinds the current player and closes the panel, leaving
                            // the play state as it was.
                            exoPlayer.seekTo(0L)
                            openPanel.value = null
                        },
                        { onNextEpisode?.invoke() },
                        {
                            // The close row also hides the controls, so the focus effects hand
                            // focus to the root.
                            openPanel.value = null
                            showControls.value = false
                        }
                    )()
                } else {
                    // Each track callback binds its track type and its current groups for
                    // selectTrack's flat-index mapping.
                    SettingsPanelContent(
                        panel,
                        videoTracks.value,
                        audioTracks.value,
                        textTracks.value,
                        currentVideoTrackIndex.value,
                        currentAudioTrackIndex.value,
                        currentTextTrackIndex.value,
                        speed.floatValue,
                        { index, selected -> selectTrack(C.TRACK_TYPE_VIDEO, videoTracks.value, index, selected) },
                        { index, selected -> selectTrack(C.TRACK_TYPE_AUDIO, audioTracks.value, index, selected) },
                        { index, selected -> selectTrack(C.TRACK_TYPE_TEXT, textTracks.value, index, selected) },
                        selectSpeed,
                        { openPanel.value = null }
                    )()
                }
            }
        }

        AnimatedVisibility(
            visible = showAutoNextOverlay.value,
            modifier = Modifier.align(Alignment.BottomEnd).padding(32.dp)
        ) {
            // Visible while the flag is true. In this file only the auto-next effect clears the
            // flag, and the overlay content receives the flag as well.
            AutoNextOverlayContent(onNextEpisode, autoNextCountdown, showAutoNextOverlay)
        }

        errorMessage.value?.let { message ->
            // Set once the retries are used up; during a retry the player is prepared again.
            val failure = exoPlayer.playerError
            // playerError is read during composition, not observed; the card redraws when
            // errorMessage changes.
            Column(
                modifier = Modifier
                    .align(Alignment.Center)
                    .background(Color.Black.copy(alpha = 0.85f), RoundedCornerShape(12.dp))
                    .padding(horizontal = 32.dp, vertical = 20.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // A player failure adds a headline and a cause line; the message shows in every
                // case.
                if (failure != null) {
                    Text(stringResource(R.string.playback_error_failed), color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    Text(playbackErrorText(failure), color = Color.White.copy(alpha = 0.8f), fontSize = 15.sp)
                }
                Text(text = "⚠️ $message", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Medium)
            }
        }
    }
}

/**
 * Timeouts, missing files or bad HTTP status, and failed connections get their own strings. Other
 * codes fall back to a generic text that includes the code's name, such as
 * ERROR_CODE_DECODING_FAILED.
 */
@Composable
private fun playbackErrorText(error: PlaybackException): String = when (error.errorCode) {
    PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT -> stringResource(R.string.playback_error_timeout)
    // A bad HTTP status and a missing file share the not-found text.
    PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS, PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND ->
        stringResource(R.string.playback_error_not_found)
    PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED -> stringResource(R.string.playback_error_no_internet)
    else -> stringResource(R.string.playback_error_generic, error.errorCodeName)
}

/** Focus around the seek bar: up to the top bar while it shows, down to the buttons unless a panel is open. */
internal fun seekBarFocus(
    backBtnFR: FocusRequester,
    resetBtnFR: FocusRequester,
    playPauseFR: FocusRequester,
    hasTop: Boolean,
    hasBottom: Boolean,
    progressFR: FocusRequester,
    properties: FocusProperties
) {
    // Up leads to the back button only while the top bar shows. Any direction that points to
    // progressFR keeps focus on the bar.
    properties.up = if (hasTop) backBtnFR else progressFR
    // previous, the backward tab move, goes to the start-over button while the top bar shows.
    properties.previous = if (hasTop) resetBtnFR else progressFR
    // With a panel open, Down stays on the bar.
    properties.down = if (hasBottom) playPauseFR else progressFR
}

/** Focus of the start-over button: back to its left, down to the seek bar (the buttons when it can't seek). */
internal fun startOverFocus(
    backBtnFR: FocusRequester,
    progressFR: FocusRequester,
    playPauseFR: FocusRequester,
    hasBottom: Boolean,
    resetBtnFR: FocusRequester,
    properties: FocusProperties
) {
    // Left leads to the back button. Right and up point at this button itself, so those presses
    // leave focus here.
    properties.left = backBtnFR
    // Down goes to the seek bar when it can take focus, otherwise to the play/pause button.
    properties.down = if (hasBottom) progressFR else playPauseFR
    properties.right = resetBtnFR
    properties.up = resetBtnFR
}

/** The control row under the seek bar. Down from the row hides the controls. */
@Composable
internal fun ControlRow(
    videoInfo: String,
    position: Long,
    duration: Long,
    isLive: Boolean,
    playPauseFR: FocusRequester,
    speed: Float,
    resizeMode: Int,
    hasNext: Boolean,
    hasEpisodes: Boolean,
    isPlaying: Boolean,
    onPlayPause: () -> Unit,
    onSeekBack: () -> Unit,
    onSeekForward: () -> Unit,
    seekTarget: Long?,
    onSeekBy: (Int) -> Unit,
    onNext: () -> Unit,
    onEpisodes: () -> Unit,
    onSpeedPanel: () -> Unit,
    onAudioPanel: () -> Unit,
    onSubtitlePanel: () -> Unit,
    onVideoPanel: () -> Unit,
    onHide: () -> Unit,
    onResizeModeChange: (Int) -> Unit,
    hasSubtitles: Boolean,
    onSpeedChange: (Float) -> Unit,
    progressFR: FocusRequester,
    backBtnFR: FocusRequester,
    showControls: Boolean
) {
    // Up from any button goes to the seek bar, or to the back button when live, since the bar
    // cannot take focus then.
    val up = if (isLive) backBtnFR else progressFR
    val button = Modifier.focusProperties {
        this.up = up
        // canFocus follows showControls, so the buttons drop out of focus search while the
        // controls are hidden or fading.
        canFocus = showControls
    }
    // Same order as RESIZE_MODES, indexed by resizeMode below.
    val resizeLabels = listOf(R.string.player_aspect_ratio, R.string.player_fill, R.string.player_zoom)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 12.dp)
            .onPreviewKeyEvent {
                // A preview handler sees Down before the focused button does, so Down from any
                // button hides the controls and focus moves to the root.
                if (it.type == KeyEventType.KeyDown && it.key == Key.DirectionDown) {
                    onHide()
                    true
                } else {
                    false
                }
            },
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Live shows a tag instead of times. Otherwise the label shows the drag target, if any, or
        // the position, over the duration.
        Text(
            text = if (isLive) stringResource(R.string.live_tag) else "${formatTime(seekTarget ?: position)} / ${formatTime(duration)}",
            color = Color.White,
            fontSize = 14.sp,
            modifier = Modifier.padding(end = 8.dp)
        )
        if (!isLive) {
            // Seek buttons appear only for non-live media: 10 s and 1 s in each direction.
            PlayerIconButton(Icons.Default.FastRewind, stringResource(R.string.player_seek_back_10), onSeekBack, button)
            PlayerIconButton(Icons.AutoMirrored.Filled.KeyboardArrowLeft, stringResource(R.string.player_seek_back_1), { onSeekBy(-1) }, button)
        }
        // The icon and description change with isPlaying. This button carries playPauseFR, which
        // takes focus when the controls appear.
        PlayerIconButton(
            if (isPlaying) Icons.Default.Pause else Icons.Default.PlayArrow,
            if (isPlaying) "Duraklat" else "Oynat",
            onPlayPause,
            button.focusRequester(playPauseFR)
        )
        if (!isLive) {
            PlayerIconButton(Icons.AutoMirrored.Filled.KeyboardArrowRight, stringResource(R.string.player_seek_forward_1), { onSeekBy(1) }, button)
            PlayerIconButton(Icons.Default.FastForward, stringResource(R.string.player_seek_forward_10), onSeekForward, button)
        }
        // The next and episodes buttons appear only when the screen has a next callback or an
        // episode list.
        if (hasNext) PlayerIconButton(Icons.Default.SkipNext, stringResource(R.string.player_next_episode), onNext, button)
        if (hasEpisodes) PlayerIconButton(Icons.AutoMirrored.Filled.List, stringResource(R.string.series_episodes_more), onEpisodes, button)
        // Pushes the settings buttons to the right end of the row.
        Spacer(Modifier.weight(1f))
        // The button's text shows the rate, such as 1.25x.
        PlayerIconButton(Icons.Default.Speed, stringResource(R.string.player_speed), onSpeedPanel, button, "${speed}x")
        // A reset-to-1x button appears only at other speeds.
        if (speed != 1f) {
            PlayerIconButton(Icons.Default.Close, stringResource(R.string.player_speed_normal_format), { onSpeedChange(1f) }, button)
        }
        PlayerIconButton(Icons.Default.Audiotrack, stringResource(R.string.player_audio_tracks), onAudioPanel, button)
        if (hasSubtitles) {
            PlayerIconButton(Icons.Default.Subtitles, stringResource(R.string.player_subtitle_tracks), onSubtitlePanel, button)
        }
        // Blank info gives null text, so only the icon shows.
        PlayerIconButton(Icons.Default.HighQuality, stringResource(R.string.player_video_tracks), onVideoPanel, button, videoInfo.ifBlank { null })
        // Each press moves to the next mode, wrapping from 2 to 0; the label names the current
        // mode.
        PlayerIconButton(
            Icons.Default.AspectRatio,
            stringResource(R.string.player_aspect_ratio),
            { onResizeModeChange((resizeMode + 1) % RESIZE_MODES.size) },
            button,
            stringResource(resizeLabels[resizeMode])
        )
    }
}

/** The episode panel: next episode, start over, the episodes, close. Left returns to the controls. */
@Composable
internal fun EpisodePanel(
    panelTitle: String,
    title: String,
    subtitle: String,
    nextLabel: String,
    hasNext: Boolean,
    currentPosition: Long,
    episodes: List<Pair<String, Long>>,
    onPanelChange: (String?) -> Unit,
    onEpisodeSelected: (Int, Long) -> Unit,
    onStartOver: () -> Unit,
    onNext: () -> Unit,
    onDismiss: () -> Unit
) {
    val startOverLabel = stringResource(R.string.player_start_over)
    val closeLabel = stringResource(R.string.close)
    // The playing episode is the one the header names (else the first); the list opens scrolled to it.
    val playing = episodes.indexOfFirst { subtitle.isNotBlank() && it.first.endsWith(subtitle) }
    // Rows before the episodes: start over, plus next when there is a next episode.
    val headerItems = if (hasNext) 2 else 1
    // Left anywhere in the panel closes it through onPanelChange(null).
    Column(modifier = Modifier.onPreviewKeyEvent { panelLeftKey(it.type, it.key) { onPanelChange(null) } }) {
        Text(panelTitle, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Text(title, color = Color.White.copy(alpha = 0.8f), fontSize = 14.sp, maxLines = 1)
        if (subtitle.isNotBlank()) Text(subtitle, color = Accent, fontSize = 13.sp, maxLines = 1)
        @Suppress("UNCHECKED_CAST")
        LazyColumn(modifier = Modifier.padding(top = 12.dp), state = rememberLazyListState(headerItems + playing.coerceAtLeast(0))) {
            // Neither header row is selected, so neither takes focus when shown.
            if (hasNext) item { SettingsOptionItem(nextLabel, false, onNext) }
            item { SettingsOptionItem(startOverLabel, false, onStartOver) }
            items(
                episodes.size,
                key = ChapterItemKey({ index, _ -> index }, episodes) as (Int) -> Any,
                contentType = ChapterItemNoContentType(episodes)
            ) { Box(Modifier.focusWhenShown(it == playing.coerceAtLeast(0))) { ChapterItemContent(episodes, currentPosition, episodes, onEpisodeSelected)(this@items, it) } }
            // Close is the last row and calls onDismiss.
            item { SettingsOptionItem(closeLabel, false, onDismiss) }
        }
    }
}

/** The settings panel: playback speed, or the audio, subtitle or video tracks. Left closes it. */
@Composable
internal fun SettingsPanel(
    panel: String,
    videoTracks: List<Tracks.Group>,
    audioTracks: List<Tracks.Group>,
    textTracks: List<Tracks.Group>,
    currentVideoTrackIndex: Int?,
    currentAudioTrackIndex: Int?,
    currentTextTrackIndex: Int?,
    speed: Float,
    onVideoTrackSelected: (Int, Boolean) -> Unit,
    onAudioTrackSelected: (Int, Boolean) -> Unit,
    onTextTrackSelected: (Int?, Boolean) -> Unit,
    onSpeedSelected: (Float) -> Unit,
    onBack: () -> Unit
) {
    // The title follows the panel name; any name other than speed, audio or subtitle gets the
    // video title.
    val titleRes = when (panel) {
        PANEL_SPEED -> R.string.player_speed_format
        PANEL_AUDIO -> R.string.player_audio_tracks
        PANEL_SUBTITLE -> R.string.player_subtitle_tracks
        else -> R.string.player_video_tracks
    }
    val offLabel = stringResource(R.string.player_disable)
    // Left in the panel calls onBack, which closes it.
    Column(modifier = Modifier.onPreviewKeyEvent { panelLeftKey(it.type, it.key, onBack) }) {
        Text(stringResource(titleRes), color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        @Suppress("UNCHECKED_CAST")
        LazyColumn(modifier = Modifier.padding(top = 12.dp)) {
            when (panel) {
                // One row per SPEEDS entry; SpeedPanelItemContent receives the current speed and
                // the selection callback.
                PANEL_SPEED -> items(
                    SPEEDS.size,
                    key = SpeedItemKey({ it }, SPEEDS) as (Int) -> Any,
                    contentType = SpeedItemContentType(SpeedItemNoContentType as (Float) -> Any, SPEEDS)
                ) { SpeedPanelItemContent(it, SPEEDS, speed, onSpeedSelected) }
                // On the audio list, the selected track takes focus, or the first track when none
                // is chosen.
                PANEL_AUDIO -> trackItems(trackLabels(audioTracks), currentAudioTrackIndex, onAudioTrackSelected)
                PANEL_SUBTITLE -> {
                    // The off row is selected, and so takes focus, when no subtitle is chosen. Its
                    // click turns subtitles off through selectTrack's null index.
                    item { SettingsOptionItem(offLabel, currentTextTrackIndex == null, { onTextTrackSelected(null, false) }) }
                    // Focus goes to the chosen subtitle only. With none chosen, no track row takes
                    // focus, which leaves it to the off row.
                    trackItems(trackLabels(textTracks), currentTextTrackIndex, onTextTrackSelected, currentTextTrackIndex)
                }
                else -> trackItems(trackLabels(videoTracks), currentVideoTrackIndex, onVideoTrackSelected)
            }
        }
    }
}

/** The player's state for the effect: VideoPlayerListener on the player, a pause in the background. */
internal fun attachVodPlayer(
    exoPlayer: ExoPlayer,
    lifecycleOwner: LifecycleOwner,
    isPlaying: MutableState<Boolean>,
    isFirstFrameRendered: MutableState<Boolean>,
    isSeries: Boolean,
    onNext: (() -> Unit)?,
    playbackState: MutableIntState,
    errorMessage: MutableState<String?>,
    showAutoNextOverlay: MutableState<Boolean>,
    autoNextTriggered: MutableState<Boolean>,
    streamUrl: String,
    playerScope: CoroutineScope,
    triedMimeRecovery: MutableState<Boolean>,
    retryCount: MutableIntState,
    videoRes: MutableState<String>,
    videoCodec: MutableState<String>,
    videoTracks: MutableState<List<Tracks.Group>>,
    audioTracks: MutableState<List<Tracks.Group>>,
    textTracks: MutableState<List<Tracks.Group>>,
    currentVideoTrackIndex: MutableState<Int?>,
    currentAudioTrackIndex: MutableState<Int?>,
    currentTextTrackIndex: MutableState<Int?>,
    scope: DisposableEffectScope
): DisposableEffectResult {
    // The listener receives the states it writes, together with the player, scope and flags it
    // needs.
    val listener = VideoPlayerListener(
        isPlaying, isFirstFrameRendered, isSeries, onNext, playbackState, errorMessage, showAutoNextOverlay,
        autoNextTriggered, streamUrl, exoPlayer, playerScope, triedMimeRecovery, retryCount, videoRes, videoCodec,
        videoTracks, audioTracks, textTracks, currentVideoTrackIndex, currentAudioTrackIndex, currentTextTrackIndex
    )
    exoPlayer.addListener(listener)
    // Pauses the player when the owner pauses, such as when the app goes to the background.
    // Nothing here resumes playback on return.
    val lifecycleObserver = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_PAUSE) exoPlayer.pause()
    }
    lifecycleOwner.lifecycle.addObserver(lifecycleObserver)
    // The returned VodPlayerDisposable receives the owner, the observer, the player and the
    // listener for disposal.
    return VodPlayerDisposable(lifecycleOwner, lifecycleObserver, exoPlayer, listener)
}

/**
 * Consumes only key-down Left, after calling onBack; other keys go on to the focused item.
 */
private fun panelLeftKey(type: KeyEventType, key: Key, onBack: () -> Unit): Boolean {
    if (type != KeyEventType.KeyDown || key != Key.DirectionLeft) return false
    onBack()
    return true
}

/** Labels of the tracks of all groups, in VideoPlayerListener's flat order. */
private fun trackLabels(groups: List<Tracks.Group>): List<String> = groups.flatMap { group ->
    (0 until group.length).map { i ->
        val format = group.getTrackFormat(i)
        // A track with a height is named by it, plus the bitrate in kbps when known: 1080 and 4
        // 500 000 give 1080p · 4500 kbps. Other tracks use the label, then the language's display
        // name, then #i+1, with i counted within each group.
        when {
            format.height > 0 -> "${format.height}p" + if (format.bitrate > 0) " · ${format.bitrate / 1000} kbps" else ""
            else -> format.label ?: format.language?.let { Locale(it).displayLanguage } ?: "#${i + 1}"
        }
    }
}

/** The tracks; the focus opens on [focused], the first track while none is chosen (subtitles: their off item). */
private fun LazyListScope.trackItems(labels: List<String>, current: Int?, onSelect: (Int, Boolean) -> Unit, focused: Int? = current ?: 0) {
    // Each row passes whether it was already selected; selectTrack uses that to clear the override
    // or turn subtitles off.
    items(labels.size) { i -> SettingsOptionItem(labels[i], i == current, { onSelect(i, i == current) }, i == focused) }
}

/** Round button of the player's controls; blue while focused. */
@Composable
private fun PlayerIconButton(
    icon: ImageVector,
    description: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    text: String? = null
) {
    // Shared by focusable and clickable, so focus drives the colour and an OK press clicks the
    // button.
    val source = remember { MutableInteractionSource() }
    val focused by source.collectIsFocusedAsState()
    // clickable has no indication, so the background colour is the only focus cue.
    Row(
        modifier = modifier
            .height(48.dp)
            .clip(RoundedCornerShape(24.dp))
            .background(if (focused) Accent else Color.Black.copy(alpha = 0.55f))
            .focusable(interactionSource = source)
            .clickable(interactionSource = source, indication = null, onClick = onClick)
            .padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icon, contentDescription = description, tint = Color.White, modifier = Modifier.size(24.dp))
        if (text != null) Text(text, color = Color.White, fontSize = 14.sp, modifier = Modifier.padding(start = 6.dp))
    }
}

/**
 * A panel's current item takes the focus when it first shows; the flag is saved with the list's item, so
 * that the item doesn't take it again when scrolled back into view.
 */
@Composable
private fun Modifier.focusWhenShown(current: Boolean): Modifier {
    // Remembered, so the same requester stays attached across recompositions.
    val requester = remember { FocusRequester() }
    // rememberSaveable inside a lazy item is restored when the item scrolls back into view, so
    // pending stays false after the first run.
    var pending by rememberSaveable { mutableStateOf(current) }
    // Runs once when the item enters composition. Focus is tried only while pending is set, and
    // the flag clears even if requestFocus fails.
    LaunchedEffect(Unit) {
        if (pending) runCatching { requester.requestFocus() }
        pending = false
    }
    // Placed before the caller's focusable, so the requester targets that item.
    return focusRequester(requester)
}

/** The card shown when an episode ends: the next one plays after [countdown] seconds. */
@Composable
internal fun AutoNextOverlay(countdown: Int, onNext: () -> Unit?, onCancel: () -> Unit) {
    // The play-now button takes focus when the card appears, so OK plays the next episode at once.
    val playNowFR = remember { FocusRequester() }
    LaunchedEffect(Unit) { runCatching { playNowFR.requestFocus() } }
    Column(
        modifier = Modifier
            .width(340.dp)
            .background(Color(0xE6101820), RoundedCornerShape(16.dp))
            .padding(20.dp)
    ) {
        Text(stringResource(R.string.player_auto_next), color = Color.White.copy(alpha = 0.7f), fontSize = 13.sp)
        Text(stringResource(R.string.player_next_episode), color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        // Shows the remaining seconds next to the seconds label, such as 7.
        Text("$countdown ${stringResource(R.string.player_next_seconds)}", color = Color.White, fontSize = 14.sp)
        Row(modifier = Modifier.padding(top = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            val playNow = stringResource(R.string.player_play_now)
            val cancel = stringResource(R.string.cancel)
            // Play now calls onNext and cancel calls onCancel; neither touches the countdown here.
            PlayerIconButton(Icons.Default.SkipNext, playNow, { onNext() }, Modifier.focusRequester(playNowFR), playNow)
            PlayerIconButton(Icons.Default.Close, cancel, onCancel, Modifier, cancel)
        }
    }
}

/** A row of the player's panels; a check marks the selected one. */
@Composable
internal fun SettingsOptionItem(text: String, isSelected: Boolean, onClick: () -> Unit, takesFocus: Boolean = isSelected) {
    // Shared by focusable and clickable, so focus colours the row and an OK press clicks it.
    val source = remember { MutableInteractionSource() }
    val focused by source.collectIsFocusedAsState()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 2.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(
                when {
                    // Focus takes priority over selection: a focused row is full accent, a
                    // selected one faint accent.
                    focused -> Accent
                    isSelected -> Accent.copy(alpha = 0.3f)
                    else -> Color.Transparent
                }
            )
            .focusWhenShown(takesFocus)
            .focusable(interactionSource = source)
            .clickable(interactionSource = source, indication = null, onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text,
            color = Color.White,
            fontSize = 15.sp,
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
            modifier = Modifier.weight(1f)
        )
        // A check marks the selected row, whose text is also bold.
        if (isSelected) Icon(Icons.Default.Check, contentDescription = null, tint = Color.White)
    }
}

/** 75000 gives "01:15", 3725000 gives "1:02:05". */
internal fun formatTime(ms: Long): String {
    // Negative values clamp to 0 and sub-second parts are dropped, so 59 999 ms gives 00:59.
    val totalSeconds = ms.coerceAtLeast(0L) / 1000
    val hours = totalSeconds / 3600
    val minutes = totalSeconds % 3600 / 60
    val seconds = totalSeconds % 60
    // Hours appear only from 3 600 000 ms; below that, minutes keep two digits. Locale.ROOT keeps
    // ASCII digits.
    return if (hours > 0) {
        String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, seconds)
    } else {
        String.format(Locale.ROOT, "%02d:%02d", minutes, seconds)
    }
}

/**
 * Follows the stream's redirects off the main thread and tells its Media3 MIME type from the
 * final URL and the Content-Type; null when neither says.
 */
internal suspend fun resolveStreamMimeType(url: String): String? = withContext(Dispatchers.IO) {
    try {
        // The request carries the app's User-Agent.
        val request = Request.Builder().url(url).header("User-Agent", UserAgentUtils.USER_AGENT).build()
        // use closes the response. response.request is the last request after redirects, so path
        // comes from the final URL.
        OkHttpClient().newCall(request).execute().use { response ->
            val path = response.request.url.encodedPath.lowercase()
            val type = response.header("Content-Type").orEmpty().lowercase()
            // The first match wins, and each case checks both the Content-Type and the path. A
            // text/plain reply for /a.m3u8 still gives M3U8, and video/mp2t gives MP2T.
            when {
                "mpegurl" in type || path.endsWith(".m3u8") -> MimeTypes.APPLICATION_M3U8
                "dash" in type || path.endsWith(".mpd") -> MimeTypes.APPLICATION_MPD
                "mp2t" in type || path.endsWith(".ts") -> MimeTypes.VIDEO_MP2T
                "matroska" in type || path.endsWith(".mkv") -> MimeTypes.VIDEO_MATROSKA
                "webm" in type || path.endsWith(".webm") -> MimeTypes.VIDEO_WEBM
                "mp4" in type || path.endsWith(".mp4") -> MimeTypes.VIDEO_MP4
                else -> null
            }
        }
    } catch (e: Exception) {
        // Any failure, such as a bad URL or a network error, is logged and yields null.
        Log.e("VideoPlayerScreen", "MIME çözülemedi: ${e.message}")
        null
    }
}
