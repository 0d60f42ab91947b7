/*
 * Reacts to ExoPlayer callbacks on a live TV screen by writing into Compose state holders that the
 * caller owns and reads. Playback state changes manage two coroutine jobs in errorScope: a stall
 * watchdog while buffering, and a pending retry or error-message job. Reaching READY cancels both
 * and restores the retry budget. Track changes are flattened into per-type group lists, selected
 * indexes and a quality label. Errors draw on one retry counter, capped at three, that is shared
 * by the in-place HLS restart and the launched retry.
 */
package com.os.player.ui.screens.live_tv

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.datasource.DefaultHttpDataSource
import com.os.player.utils.UserAgentUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Every parameter except errorScope, exoPlayer and context is mutable state that this listener
 * writes, so the UI must observe these same instances. Each launch into pendingErrorJob or
 * stallWatchdogJob follows a cancel of the job previously held in that slot.
 */
class LiveTvPlayerListener(
    private val errorScope: CoroutineScope,
    private val exoPlayer: ExoPlayer,
    private val pendingErrorJob: MutableState<Job?>,
    private val errorMessage: MutableState<String?>,
    private val stallWatchdogJob: MutableState<Job?>,
    private val retryCount: MutableIntState,
    private val videoTracks: MutableState<List<Tracks.Group>>,
    private val audioTracks: MutableState<List<Tracks.Group>>,
    private val textTracks: MutableState<List<Tracks.Group>>,
    private val currentVideoTrackIndex: MutableState<Int?>,
    private val currentAudioTrackIndex: MutableState<Int?>,
    private val currentTextTrackIndex: MutableState<Int?>,
    private val videoQuality: MutableState<String>,
    private val streamUrl: MutableState<String?>,
    private val context: Context
) : Player.Listener {
    /**
     * Only READY, BUFFERING and ENDED are handled; other states change nothing.
     */
    override fun onPlaybackStateChanged(state: Int) {
        when (state) {
            // READY means playback recovered: both jobs stop, any shown error clears, and
            // retryCount returns to 0, so the next failure gets three fresh retries.
            Player.STATE_READY -> {
                stallWatchdogJob.value?.cancel()
                stallWatchdogJob.value = null

                pendingErrorJob.value?.cancel()
                pendingErrorJob.value = null
                errorMessage.value = null
                retryCount.intValue = 0
            }
            // A new buffering phase supersedes any pending retry or error message, so the error
            // text is hidden while the player tries again.
            Player.STATE_BUFFERING -> {
                pendingErrorJob.value?.cancel()
                pendingErrorJob.value = null
                errorMessage.value = null

                // Restart the stall watchdog for this buffering phase
                stallWatchdogJob.value?.cancel()
                stallWatchdogJob.value = errorScope.launch {
                    watchdogStallReset(exoPlayer)
                }
            }
            // On a live channel, ENDED is treated as the server closing the stream, and the same
            // item is reloaded and played. This path does not change retryCount.
            Player.STATE_ENDED -> {
                Log.w("LiveTvScreen", "STATE_ENDED: sunucu yayını kapattı, yeniden bağlanılıyor")
                stallWatchdogJob.value?.cancel()
                // This is read before stop and clearMediaItems because clearing removes it from
                // the player. If it is null, prepare runs on an empty playlist.
                val savedItem = exoPlayer.currentMediaItem
                // Failures while reconnecting are only logged, so the callback never throws back
                // into the player.
                runCatching {
                    exoPlayer.stop()
                    exoPlayer.clearMediaItems()
                    if (savedItem != null) exoPlayer.setMediaItem(savedItem)
                    exoPlayer.prepare()
                    exoPlayer.play()
                }.onFailure { Log.e("LiveTvScreen", "ENDED reconnect hatası: ${it.message}") }
            }
        }
    }

    /**
     * Rebuilds the lists and indexes from scratch on every change. An exception before the writes
     * is logged and leaves the previous state values untouched.
     */
    override fun onTracksChanged(tracks: Tracks) {
        runCatching {
            val video = mutableListOf<Tracks.Group>()
            val audio = mutableListOf<Tracks.Group>()
            val text = mutableListOf<Tracks.Group>()
            var videoIdx: Int? = null
            var audioIdx: Int? = null
            var textIdx: Int? = null
            // Counters number the tracks across all groups of one type, so the stored index is a
            // flat position. With video groups of 3 and 2 tracks, selecting the second track of
            // the second group gives index 4.
            var vCounter = 0
            var aCounter = 0
            var tCounter = 0
            var detectedQuality = ""
            var detectedCodec = ""

            tracks.groups.forEach { group ->
                when (group.type) {
                    C.TRACK_TYPE_VIDEO -> {
                        (0 until group.length).forEach { i ->
                            if (group.isTrackSelected(i)) {
                                // If several tracks are selected, the last one seen wins, for the
                                // index and for the quality and codec.
                                videoIdx = vCounter
                                val height = group.getTrackFormat(i).height
                                // Examples: a height of 1080 gives 1080P FHD, 540 gives 480P SD
                                // and 360 gives 360P. Zero or an unknown height gives an empty
                                // label.
                                detectedQuality = when {
                                    height >= 2160 -> "4K UHD"
                                    height >= 1080 -> "1080P FHD"
                                    height >= 720  -> "720P HD"
                                    height >= 480  -> "480P SD"
                                    height > 0     -> "${height}P"
                                    else           -> ""
                                }
                                val mimeType = group.getTrackFormat(i).sampleMimeType
                                // The check matches substrings of the sample MIME type, so
                                // video/avc gives H264. Anything else becomes the upper-cased text
                                // after the last slash, so video/mp4v-es gives MP4V-ES.
                                detectedCodec = when {
                                    mimeType?.contains("avc") == true || mimeType?.contains("h264") == true -> "H264"
                                    mimeType?.contains("hevc") == true || mimeType?.contains("h265") == true -> "HEVC"
                                    mimeType?.contains("vp9") == true -> "VP9"
                                    mimeType?.contains("av1") == true -> "AV1"
                                    else -> mimeType?.substringAfterLast("/")?.uppercase() ?: ""
                                }
                            }
                            vCounter++
                        }
                        // Every group of this type is kept, whether or not any of its tracks is
                        // selected.
                        video.add(group)
                    }
                    C.TRACK_TYPE_AUDIO -> {
                        (0 until group.length).forEach { i ->
                            if (group.isTrackSelected(i)) audioIdx = aCounter
                            aCounter++
                        }
                        audio.add(group)
                    }
                    C.TRACK_TYPE_TEXT  -> {
                        (0 until group.length).forEach { i ->
                            if (group.isTrackSelected(i)) textIdx = tCounter
                            tCounter++
                        }
                        text.add(group)
                    }
                }
            }
            videoTracks.value = video
            audioTracks.value = audio
            textTracks.value = text
            currentVideoTrackIndex.value = videoIdx
            currentAudioTrackIndex.value = audioIdx
            currentTextTrackIndex.value = textIdx

            // The label is overwritten only when a selected video track had a positive height.
            // Updates with no such track keep the last label, and with a codec the label reads
            // like 1080P FHD | H264.
            if (detectedQuality.isNotBlank()) {
                videoQuality.value = if (detectedCodec.isNotBlank()) "$detectedQuality | $detectedCodec" else detectedQuality
            }
        }.onFailure { Log.e("LiveTvScreen", "onTracksChanged: ${it.message}") }
    }

    override fun onPlayerError(error: PlaybackException) {
        Log.e("LiveTvScreen", "HATA: ${error.errorCodeName} — ${error.message}")

        // This URL is used only to guess whether the stream is HLS. The order is the current
        // item's URI, then streamUrl, then an empty string, which never matches.
        val currentUrl = exoPlayer.currentMediaItem
            ?.localConfiguration?.uri?.toString()
            ?: streamUrl.value
            ?: ""

        // This is a substring test, so any URL containing hls anywhere, in any case, counts as
        // HLS.
        val isHls = currentUrl.contains(".m3u8", ignoreCase = true) || currentUrl.contains("hls", ignoreCase = true)
        val isParsingError = error.errorCode == PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED ||
            error.errorCode == PlaybackException.ERROR_CODE_PARSING_MANIFEST_MALFORMED

        // HLS and parsing errors are treated as transient: restart in place, spending one of the retries
        if ((isHls || isParsingError) && retryCount.intValue < 3) {
            // The counter is shared with the branch below and returns to 0 only on STATE_READY, so
            // three errors without reaching READY exhaust both paths.
            retryCount.intValue++
            Log.d("LiveTvScreen", "HLS/ABR hatası ignore edildi (normal davranış): ${error.errorCodeName}")
            runCatching {
                // An unsupported container is reloaded as an explicit HLS source with fixed
                // request headers and chunkless preparation, replacing the current media. Other
                // errors in this branch just prepare the existing item again.
                if (error.errorCode == PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED) {
                    streamUrl.value?.let { url ->
                        if (url.isNotBlank()) {
                            val httpFactory = DefaultHttpDataSource.Factory()
                                .setAllowCrossProtocolRedirects(true)
                                .setKeepPostFor302Redirects(true)
                                .setDefaultRequestProperties(mapOf(
                                    "User-Agent" to UserAgentUtils.USER_AGENT,
                                    "Referer" to "http://stream-origin.example/",
                                    "Origin" to "http://stream-origin.example"
                                ))

                            val mediaItem = MediaItem.Builder()
                                .setUri(streamUrl.value ?: "")
                                .setMimeType(MimeTypes.APPLICATION_M3U8)
                                .build()
                            
                            val mediaSource = HlsMediaSource.Factory(httpFactory)
                                .setAllowChunklessPreparation(true)
                                .createMediaSource(mediaItem)
                            exoPlayer.setMediaSource(mediaSource)
                        }
                    }
                }
                exoPlayer.prepare()
                exoPlayer.play()
            }.onFailure { Log.e("LiveTvScreen", "HLS retry hatası: ${it.message}") }
            // This returns without touching pendingErrorJob, so a job launched by an earlier error
            // keeps running.
            return
        }

        pendingErrorJob.value?.cancel()

        // Example: with retryCount at 2, this launches retry 3/3. The next error before READY
        // launches showPlaybackErrorMessage instead.
        if (retryCount.intValue < 3) {
            retryCount.intValue++
            Log.d("LiveTvScreen", "Ağ hatası, anında yeniden bağlanılıyor (${retryCount.intValue}/3)")
            pendingErrorJob.value = errorScope.launch {
                retryPlaybackAfterError(exoPlayer)
            }
        } else {
            pendingErrorJob.value = errorScope.launch {
                showPlaybackErrorMessage(error, context, errorMessage)
            }
        }
    }
}
