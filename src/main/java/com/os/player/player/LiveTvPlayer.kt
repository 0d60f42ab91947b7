/*
 * Plays a live stream URL in an ExoPlayer shown through a controller-less PlayerView, with a text
 * overlay for errors. One remembered player is built once with fixed request headers, buffer sizes
 * and top-bitrate track selection; a LaunchedEffect loads media whenever the URL changes. A single
 * listener drives recovery: buffering arms a stall timer, ready clears all error state, ended
 * reconnects, and errors retry up to three times before a message appears. Recovery paths share
 * errorMessage, retryCount and the two Job slots, and all of them restart by stop, clear, re-add
 * the current MediaItem, prepare, play. Disposal cancels the jobs and scope before releasing the
 * player.
 */
package com.os.player.player

import android.util.Log
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.SeekParameters
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.os.player.utils.UserAgentUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Canlı TV için player.
 *
 *  1. IPTV User-Agent, Referer ve Origin başlıklarıyla istek yapılır.
 *  2. 8s stall watchdog: sunucu donduğunda sessiz kalmayı engeller.
 */
@androidx.annotation.OptIn(UnstableApi::class)
@Composable
fun LiveTvPlayer(
    streamUrl: String,
    onTracksInfoChanged: (String) -> Unit = {},
    onClose: (() -> Unit)? = null,
    onBack: () -> Unit = {}
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    var errorMessage by remember { mutableStateOf<String?>(null) }
    var retryCount by remember { mutableIntStateOf(0) }
    // Runs the delayed recovery and error jobs on the main thread, where the player is called
    // from; it is cancelled only in onDispose.
    val errorScope = remember { CoroutineScope(Dispatchers.Main) }
    var pendingErrorJob by remember { mutableStateOf<Job?>(null) }

    // 8 saniye stall watchdog: STATE_BUFFERING'de 8 saniye kalan yayın sıfırlanır
    var stallWatchdogJob by remember { mutableStateOf<Job?>(null) }

    Log.d("LiveTvPlayer", "Canl\u0131 yay\u0131n composable ba\u015flat\u0131ld\u0131, URL: $streamUrl")

    // Built once per composition; any exception during setup yields null, which the effects below
    // check before touching the player.
    val player = remember {
        try {
            Log.d("LiveTvPlayer", "ExoPlayer olu\u015fturuluyor...")

            // Extension decoders are preferred over platform ones, and decoder fallback lets
            // playback try another decoder when the first one fails to initialise.
            val renderersFactory = DefaultRenderersFactory(context.applicationContext)
                .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)
                .setEnableDecoderFallback(true)

            // Used by mediaSourceFactory for URLs that are neither HLS nor DASH. Every reset
            // re-adds the current MediaItem rather than its media source, so after any reset even
            // HLS and DASH streams load through this factory; its headers match the ones built at
            // load time.
            val dataSourceFactory = DefaultHttpDataSource.Factory()
                .setAllowCrossProtocolRedirects(true)
                .setKeepPostFor302Redirects(true)
                .setConnectTimeoutMs(15000)
                .setReadTimeoutMs(20000)
                .setDefaultRequestProperties(
                    mapOf(
                        "User-Agent" to UserAgentUtils.USER_AGENT,
                        "Referer" to "http://stream-origin.example/",
                        "Origin" to "http://stream-origin.example"
                    )
                )

            // Aims to play 5000 ms behind the live edge for items created through this factory.
            val mediaSourceFactory = DefaultMediaSourceFactory(context.applicationContext)
                .setDataSourceFactory(dataSourceFactory)
                .setLiveTargetOffsetMs(5000)

            // Playback starts once 2000 ms is buffered, or 4000 ms after a rebuffer, while the
            // buffer is kept between 8 and 30 seconds; a rebuffer longer than the 8000 ms stall
            // timer triggers a reset.
            val loadControl = DefaultLoadControl.Builder()
                .setBufferDurationsMs(
                    8000,   // minBufferMs
                    30000,  // maxBufferMs
                    2000,   // bufferForPlaybackMs
                    4000    // bufferForPlaybackAfterRebufferMs
                )
                .build()

            // Tam Kalite Modu
            val trackSelector = DefaultTrackSelector(context.applicationContext)
            // Adaptive selection is pinned to the highest bitrate the device supports, so
            // bandwidth drops show up as buffering, not as a lower variant.
            trackSelector.setParameters(
                trackSelector.buildUponParameters()
                    .setForceHighestSupportedBitrate(true) // Kaliteyi düşürmeyi yasakla
                    .build()
            )

            // Passing true to setAudioAttributes lets the player manage audio focus;
            // becoming-noisy handling pauses it when audio output is unplugged.
            val audioAttributes = AudioAttributes.Builder()
                .setUsage(C.USAGE_MEDIA)
                .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                .build()

            val exoPlayer = ExoPlayer.Builder(context.applicationContext, renderersFactory)
                .setMediaSourceFactory(mediaSourceFactory)
                .setLoadControl(loadControl)
                .setTrackSelector(trackSelector)
                .setAudioAttributes(audioAttributes, true)
                .setHandleAudioBecomingNoisy(true)
                .build()

            // Seeks snap to the nearest sync frame, which also applies to the re-seek done on
            // internal discontinuities.
            exoPlayer.setSeekParameters(SeekParameters.CLOSEST_SYNC)
            exoPlayer.playWhenReady = true

            Log.d("LiveTvPlayer", "ExoPlayer ba\u015far\u0131yla olu\u015fturuldu")
            exoPlayer
        } catch (e: Exception) {
            Log.e("LiveTvPlayer", "ExoPlayer olu\u015fturma hatas\u0131", e)
            null
        }
    }

    // URL değiştiğinde medyayı güvenli şekilde yükle
    LaunchedEffect(streamUrl) {
        // Without a player, only the overlay message is set; nothing else in this effect runs.
        if (player == null) {
            Log.e("LiveTvPlayer", "ExoPlayer null, oynatma ba\u015flat\u0131lam\u0131yor")
            errorMessage = "Oynat\u0131c\u0131 ba\u015flat\u0131lamad\u0131"
            return@LaunchedEffect
        }

        // A new URL starts with no message and a fresh budget of three retries, and any pending
        // delayed retry or error job for the old stream is dropped.
        errorMessage = null
        retryCount = 0
        pendingErrorJob?.cancel()
        pendingErrorJob = null

        // A blank URL only stops and empties the player, leaving it idle.
        if (streamUrl.isNotBlank()) {
            try {
                Log.d("LiveTvPlayer", "Yay\u0131n y\u00fckleniyor: $streamUrl")

                // The previous stream is stopped and removed first so its buffers and errors do
                // not carry into the new one.
                player.stop()
                player.clearMediaItems()

                val dataSourceFactory = DefaultHttpDataSource.Factory()
                    .setAllowCrossProtocolRedirects(true)
                    .setKeepPostFor302Redirects(true)
                    .setConnectTimeoutMs(15000)
                    .setReadTimeoutMs(20000)
                    .setDefaultRequestProperties(
                        mapOf(
                            "User-Agent" to UserAgentUtils.USER_AGENT,
                            "Referer" to "http://stream-origin.example/",
                            "Origin" to "http://stream-origin.example"
                        )
                    )

                // The type is picked by substring anywhere in the URL, so a path such as
                // live.m3u8?t=1 is HLS; other URLs go through the default factory, which infers
                // the type itself.
                when {
                    streamUrl.contains(".m3u8") -> {
                        val hlsMediaItem = MediaItem.Builder()
                            .setUri(streamUrl)
                            .setMimeType(MimeTypes.APPLICATION_M3U8)
                            .build()
                        // Chunkless preparation lets HLS prepare from the playlist's declared
                        // formats without downloading a segment first.
                        val hlsMediaSource = HlsMediaSource.Factory(dataSourceFactory)
                            .setAllowChunklessPreparation(true)
                            .createMediaSource(hlsMediaItem)
                        player.setMediaSource(hlsMediaSource)
                    }
                    streamUrl.contains(".mpd") -> {
                        val dashMediaItem = MediaItem.Builder()
                            .setUri(streamUrl)
                            .setMimeType(MimeTypes.APPLICATION_MPD)
                            .build()
                        val dashMediaSource = DashMediaSource.Factory(dataSourceFactory)
                            .createMediaSource(dashMediaItem)
                        player.setMediaSource(dashMediaSource)
                    }
                    else -> player.setMediaItem(MediaItem.fromUri(streamUrl))
                }

                // prepare moves the player to buffering, which arms the stall timer through the
                // listener.
                player.prepare()
                player.play()

                Log.d("LiveTvPlayer", "Yay\u0131n y\u00fcklendi, tam kalite aktif (1080P+)")
            } catch (e: Exception) {
                Log.e("LiveTvPlayer", "Y\u00fckleme hatas\u0131: ${e.message}", e)
                // Only exceptions thrown while setting up the source land here; playback failures
                // arrive later in onPlayerError.
                errorMessage = "Yay\u0131n ba\u015flat\u0131lamad\u0131: ${e.localizedMessage}"
            }
        } else {
            player.stop()
            player.clearMediaItems()
        }
    }

    DisposableEffect(player, lifecycleOwner) {
        // No listener or lifecycle observer is attached when the player could not be built.
        if (player == null) return@DisposableEffect onDispose {}

        val listener = object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                when (state) {
                    Player.STATE_BUFFERING -> {
                        // Bekleyen hata mesajını temizle
                        pendingErrorJob?.cancel()
                        pendingErrorJob = null
                        errorMessage = null

                        // 8 saniye stall watchdog
                        // Sunucu donduğunda sessiz kalmayı engeller
                        stallWatchdogJob?.cancel()
                        stallWatchdogJob = errorScope.launch {
                            delay(8000)
                            // The state is read again after the delay; if playback became ready
                            // meanwhile, the READY branch has already cancelled this job.
                            if (player?.playbackState == Player.STATE_BUFFERING) {
                                Log.w("LiveTvPlayer", "Stall watchdog: 8 saniye buffer'da kald\u0131, hard-reset yap\u0131l\u0131yor")
                                // Read before stop and clear, because clearMediaItems removes it
                                // from the player. The reset ends in prepare, which returns to
                                // buffering and arms a new timer, so a frozen server is retried
                                // every 8 seconds.
                                val mediaItem = player?.currentMediaItem
                                try {
                                    player?.stop()
                                    player?.clearMediaItems()
                                    if (mediaItem != null) {
                                        player?.setMediaItem(mediaItem)
                                    }
                                    player?.prepare()
                                    player?.play()
                                } catch (e: Throwable) {
                                    Log.e("LiveTvPlayer", "Stall reset hatas\u0131: ${e.message}")
                                }
                            }
                        }
                    }
                    Player.STATE_READY -> {
                        // Reaching ready ends every recovery path and resets retryCount, so each
                        // later failure gets three new attempts.
                        stallWatchdogJob?.cancel()
                        stallWatchdogJob = null
                        pendingErrorJob?.cancel()
                        pendingErrorJob = null
                        errorMessage = null
                        retryCount = 0
                    }
                    // STATE_ENDED: aynı yayına yeniden bağlan
                    Player.STATE_ENDED -> {
                        Log.w("LiveTvPlayer", "STATE_ENDED: sunucu yay\u0131n\u0131 kapatt\u0131, yeniden ba\u011flan\u0131l\u0131yor")
                        // The stall timer is cancelled before reconnecting; this path does not use
                        // retryCount, so an ended stream reconnects every time.
                        stallWatchdogJob?.cancel()
                        val mediaItem = player?.currentMediaItem
                        try {
                            player?.stop()
                            player?.clearMediaItems()
                            if (mediaItem != null) {
                                player?.setMediaItem(mediaItem)
                            }
                            player?.prepare()
                            player?.play()
                        } catch (e: Throwable) {
                            Log.e("LiveTvPlayer", "ENDED reconnect hatas\u0131: ${e.message}")
                        }
                    }
                }
            }

            override fun onPositionDiscontinuity(oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int) {
                // Only internal discontinuities, such as a timestamp reset in the stream, trigger
                // the re-seek.
                if (reason == Player.DISCONTINUITY_REASON_INTERNAL) {
                    Log.w("LiveTvPlayer", "Yay\u0131n ak\u0131\u015f\u0131nda kesinti (PTS Reset) tespit edildi. Decoder s\u0131f\u0131rlan\u0131yor...")
                    
                    val currentPos = if (player != null) player.currentPosition else 0L
                    
                    // Seeking to the current position flushes the renderers so decoding restarts
                    // from the nearest sync frame.
                    player?.seekTo(currentPos)
                }
            }

            // Reports a label for the selected video track; if no video track is selected, nothing
            // is sent and the caller keeps its last label.
            override fun onTracksChanged(tracks: Tracks) {
                try {
                    var videoQuality = ""
                    var videoCodec = ""
                    
                    for (group in tracks.groups) {
                        if (group.type == C.TRACK_TYPE_VIDEO) {
                            // The break ends only this group's loop, so a selected track in a
                            // later video group overwrites the label.
                            for (i in 0 until group.length) {
                                if (group.isTrackSelected(i)) {
                                    val format = group.getTrackFormat(i)
                                    val height = format.height
                                    
                                    // Example: height 1080 with sample MIME type video/avc gives
                                    // "1080P FHD | H264"; height 360 gives "360P".
                                    videoQuality = when {
                                        height >= 2160 -> "4K UHD"
                                        height >= 1080 -> "1080P FHD"
                                        height >= 720  -> "720P HD"
                                        height >= 480  -> "480P SD"
                                        height > 0     -> "${height}P"
                                        else           -> ""
                                    }

                                    val mime = format.sampleMimeType
                                    // Unknown codecs fall back to the MIME subtype in upper case,
                                    // e.g. video/x-vnd.on2.vp8 becomes X-VND.ON2.VP8.
                                    videoCodec = when {
                                        mime?.contains("avc") == true || mime?.contains("h264") == true -> "H264"
                                        mime?.contains("hevc") == true || mime?.contains("h265") == true -> "HEVC"
                                        mime?.contains("vp9") == true -> "VP9"
                                        mime?.contains("av1") == true -> "AV1"
                                        else -> mime?.substringAfterLast("/")?.uppercase() ?: ""
                                    }
                                    break
                                }
                            }
                        }
                    }
                    
                    if (videoQuality.isNotBlank()) {
                        val fullInfo = if (videoCodec.isNotBlank()) {
                            "$videoQuality | $videoCodec"
                        } else {
                            videoQuality
                        }
                        onTracksInfoChanged(fullInfo)
                    }
                } catch (e: Exception) {
                    Log.e("LiveTvPlayer", "onTracksChanged hatas\u0131: ${e.message}")
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                Log.e("LiveTvPlayer", "HATA: ${error.errorCodeName} — ${error.message}")

                val currentMediaItem = player.currentMediaItem
                // Falls back to streamUrl when the player has no current item, for the HLS check
                // below.
                val uri = currentMediaItem?.localConfiguration?.uri?.toString() ?: streamUrl

                // A URI containing "hls" anywhere, in any case, or either of the two parsing error
                // codes, counts as HLS. This branch reconnects at once and spends one of the three
                // retries; once they are spent, the error is shown as below.
                val isHlsError = uri.contains(".m3u8", ignoreCase = true) || uri.contains("hls", ignoreCase = true) ||
                        error.errorCode == PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED ||
                        error.errorCode == PlaybackException.ERROR_CODE_PARSING_MANIFEST_MALFORMED

                if (isHlsError && retryCount < 3) {
                    retryCount++
                    Log.d("LiveTvPlayer", "HLS/ABR hatas\u0131 veya ba\u011flant\u0131 kopmas\u0131: ${error.errorCodeName}. Yeniden ba\u011flan\u0131l\u0131yor...")
                    try {
                        val mediaItem = player?.currentMediaItem
                        player?.stop()
                        player?.clearMediaItems()
                        if (mediaItem != null) {
                            player?.setMediaItem(mediaItem)
                        }
                        player?.prepare()
                        player?.play()
                    } catch (e: Throwable) {
                        Log.e("LiveTvPlayer", "HLS reset hatas\u0131: ${e.message}")
                    }
                    return
                }

                // Errors that are not HLS-related share the same counter but restart after 1000
                // ms. For example, with retryCount at 2 a third retry runs, and the next error
                // goes to the else branch.
                if (retryCount < 3) {
                    retryCount++
                    Log.d("LiveTvPlayer", "A\u011f hatas\u0131, an\u0131nda yeniden ba\u011flan\u0131l\u0131yor ($retryCount/3)")
                    // Cancelling first keeps at most one delayed retry or message pending.
                    pendingErrorJob?.cancel()
                    pendingErrorJob = errorScope.launch {
                        delay(1000)
                        try {
                            val mediaItem = player?.currentMediaItem
                            player?.stop()
                            player?.clearMediaItems()
                            if (mediaItem != null) {
                                player?.setMediaItem(mediaItem)
                            }
                            player?.prepare()
                            player?.play()
                        } catch (e: Throwable) {
                            Log.e("LiveTvPlayer", "Retry hatas\u0131: ${e.message}")
                        }
                    }
                } else {
                    // With retries spent, the message is shown after 3000 ms unless buffering or
                    // ready cancels the job first.
                    pendingErrorJob?.cancel()
                    pendingErrorJob = errorScope.launch {
                        delay(3000)
                        // Only three error codes get their own text; every other code shows its
                        // errorCodeName.
                        val msg = when (error.errorCode) {
                            PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT
                                -> "Ba\u011flant\u0131 Zaman A\u015f\u0131m\u0131na U\u011frad\u0131"
                            PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS
                                -> "Yay\u0131n Sunucuda Bulunamad\u0131 veya Engellendi (403/404)"
                            PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED
                                -> "\u0130nternet Ba\u011flant\u0131s\u0131 Kurulamad\u0131"
                            else -> "Bilinmeyen Hata: ${error.errorCodeName}"
                        }
                        errorMessage = "Yay\u0131n Y\u00fcklenemedi: $msg"
                    }
                }
            }
        }

        player.addListener(listener)

        // Pauses on ON_PAUSE and ON_STOP; on ON_RESUME it plays only when the player is not idle,
        // so a stopped or emptied player is not restarted.
        val lifecycleObserver = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_PAUSE, Lifecycle.Event.ON_STOP -> {
                    try { player.pause() } catch (_: Exception) {}
                }
                Lifecycle.Event.ON_RESUME -> {
                    try {
                        if (player.playbackState != Player.STATE_IDLE) player.play()
                    } catch (_: Exception) {}
                }
                else -> {}
            }
        }
        lifecycleOwner.lifecycle.addObserver(lifecycleObserver)

        // Jobs and the scope are cancelled before release so no delayed reset calls the player
        // after it is released.
        onDispose {
            Log.d("LiveTvPlayer", "Player dispose ediliyor")
            try {
                stallWatchdogJob?.cancel()
                pendingErrorJob?.cancel()
                errorScope.cancel()
                lifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
                player.removeListener(listener)
                player.stop()
                player.release()
            } catch (e: Exception) {
                Log.e("LiveTvPlayer", "Dispose hatas\u0131: ${e.message}")
            }
        }
    }

    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        // The view has no controller, keeps the screen on and takes no focus itself or in its
        // children, so key input stays with the surrounding UI.
        AndroidView(
            factory = { ctx ->
                PlayerView(ctx).apply {
                    setPlayer(player)
                    useController = false
                    resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                    keepScreenOn = true
                    isFocusable = false
                    isFocusableInTouchMode = false
                    descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                }
            },
            modifier = Modifier.fillMaxSize(),
            update = { if (it.player != player) it.player = player }
        )

        // Drawn over the video, centred, whenever an error message is set, and removed once the
        // message is cleared.
        errorMessage?.let { message ->
            Box(
                modifier = Modifier
                    .align(Alignment.Center)
                    .background(Color.Black.copy(alpha = 0.85f), RoundedCornerShape(12.dp))
                    .padding(horizontal = 32.dp, vertical = 20.dp)
            ) {
                Text(
                    text = "⚠️ $message",
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }
    }
}
