/*
 * Mirrors ExoPlayer events into Compose state that the player screen reads: play state, first
 * frame, playback state, error text, auto-next flags, resolution and codec labels, and per-type
 * track lists with selected indices. Errors go through a recovery chain. A parsing error first
 * gets one MIME re-resolution of the stream URL, other errors then get up to three in-place
 * retries that keep the position, and after that a final message is shown. The retry counter and
 * MIME flag belong to the caller and persist across errors; a successful MIME resolution resets
 * the counter so retries start over.
 */
package com.os.player.player

import android.util.Log
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds only references to caller-owned state, so all counters and flags outlive any single
 * listener instance.
 */
class VideoPlayerListener(
    private val isPlaying: MutableState<Boolean>,
    private val isFirstFrameRendered: MutableState<Boolean>,
    private val isSeries: Boolean,
    private val onNext: (() -> Unit)?,
    private val playbackState: MutableIntState,
    private val errorMessage: MutableState<String?>,
    private val showAutoNextOverlay: MutableState<Boolean>,
    private val autoNextTriggered: MutableState<Boolean>,
    private val streamUrl: String,
    private val exoPlayer: ExoPlayer,
    private val playerScope: CoroutineScope,
    private val triedMimeRecovery: MutableState<Boolean>,
    private val retryCount: MutableIntState,
    private val videoRes: MutableState<String>,
    private val videoCodec: MutableState<String>,
    private val videoTracks: MutableState<List<Tracks.Group>>,
    private val audioTracks: MutableState<List<Tracks.Group>>,
    private val textTracks: MutableState<List<Tracks.Group>>,
    private val currentVideoTrackIndex: MutableState<Int?>,
    private val currentAudioTrackIndex: MutableState<Int?>,
    private val currentTextTrackIndex: MutableState<Int?>
) : Player.Listener {

    override fun onIsPlayingChanged(isPlayingChange: Boolean) {
        isPlaying.value = isPlayingChange
    }

    override fun onRenderedFirstFrame() {
        isFirstFrameRendered.value = true
        Log.d("VideoPlayerScreen", "İlk video karesi başarıyla işlendi.")
    }

    override fun onPlaybackStateChanged(state: Int) {
        playbackState.intValue = state
        
        // Reaching READY clears any "retrying" text left by an earlier error.
        if (state == Player.STATE_READY) {
            errorMessage.value = null
        }

        // The auto-next overlay appears only for a series that has a next callback; the guard
        // avoids rewriting a value that is already true.
        if (state == Player.STATE_ENDED && isSeries && onNext != null) {
            if (!showAutoNextOverlay.value) {
                showAutoNextOverlay.value = true
            }
        }
        
        // Buffering or ready re-arms the auto-next trigger for the next end of content, except
        // while the overlay is still showing.
        if (state == Player.STATE_BUFFERING || state == Player.STATE_READY) {
            if (!showAutoNextOverlay.value) {
                autoNextTriggered.value = false
            }
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        Log.e("VideoPlayerScreen", "Hata: ${error.errorCodeName} — ${error.message}")

        // These four parsing codes are taken as signs that the player guessed the wrong container
        // or manifest format.
        val isMimeError =
            error.errorCode == PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED ||
            error.errorCode == PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED ||
            error.errorCode == PlaybackException.ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED ||
            error.errorCode == PlaybackException.ERROR_CODE_PARSING_MANIFEST_MALFORMED

        // Because the flag is never reset here, MIME recovery runs at most once; later parsing
        // errors fall through to the retry counter.
        if (isMimeError && !triedMimeRecovery.value && streamUrl.isNotBlank()) {
            triedMimeRecovery.value = true
            // The position is read now, before the coroutine runs, so the resume point is where
            // the error struck.
            val savedPos = exoPlayer.currentPosition.coerceAtLeast(0L)
            playerScope.launch {
                val resolved = resolveStreamMimeType(streamUrl)
                if (resolved != null) {
                    Log.d("VideoPlayerScreen", "Redirect çözüldü, MIME: $resolved — yeniden deneniyor")
                    errorMessage.value = null
                    retryCount.intValue = 0
                    val newItem = MediaItem.Builder()
                        .setUri(streamUrl)
                        .setMimeType(resolved)
                        .build()
                    // The item is rebuilt with an explicit MIME type; a seek happens only for a
                    // positive position, otherwise playback starts from the beginning.
                    exoPlayer.apply {
                        stop()
                        clearMediaItems()
                        setMediaItem(newItem)
                        if (savedPos > 0L) seekTo(savedPos)
                        prepare()
                        play()
                    }
                } else {
                    // If the type cannot be resolved, the final error is shown directly and no
                    // counted retries follow.
                    errorMessage.value = "Oynatma Hatası: ${error.errorCodeName}\nLütfen bağlantınızı kontrol edin."
                }
            }
        } else if (retryCount.intValue < 3) {
            retryCount.intValue++
            errorMessage.value = "Yeniden deneniyor... (${retryCount.intValue}/3)\n${error.errorCodeName}"
            
            val savedPos = exoPlayer.currentPosition.coerceAtLeast(0L)
            // Without a current item the reload is skipped, but prepare and play below still run.
            exoPlayer.currentMediaItem?.let { item ->
                exoPlayer.apply {
                    stop()
                    clearMediaItems()
                    setMediaItem(item)
                    if (savedPos > 0L) seekTo(savedPos)
                }
            }
            
            exoPlayer.prepare()
            exoPlayer.play()
        } else {
            errorMessage.value = "Oynatma Hatası: ${error.errorCodeName}\nLütfen bağlantınızı kontrol edin."
        }
    }

    /**
     * Selected indices count across all groups of one type. For audio groups of 2 and 3 tracks
     * with the second track of the second group selected, aIdx becomes 3. If several tracks are
     * selected the last one wins, and null means none.
     */
    override fun onTracksChanged(tracks: Tracks) {
        try {
            val videoList = mutableListOf<Tracks.Group>()
            val audioList = mutableListOf<Tracks.Group>()
            val textList = mutableListOf<Tracks.Group>()

            var vIdx: Int? = null
            var aIdx: Int? = null
            var tIdx: Int? = null

            var vCount = 0
            var aCount = 0
            var tCount = 0

            for (group in tracks.groups) {
                when (group.type) {
                    C.TRACK_TYPE_VIDEO -> {
                        for (i in 0 until group.length) {
                            if (group.isTrackSelected(i)) {
                                vIdx = vCount

                                val format = group.getTrackFormat(i)
                                val width = format.width
                                val height = format.height

                                // Labels follow height alone: 1280x720 gives "720P HD", and
                                // 854x480 gives "854x480 SD".
                                if (width > 0 && height > 0) {
                                    videoRes.value = when {
                                        height >= 2160 -> "4K UHD"
                                        height >= 1080 -> "1080P FHD"
                                        height >= 720 -> "720P HD"
                                        else -> "${width}x${height} SD"
                                    }
                                }

                                // The codec label is the uppercased MIME subtype, so "video/hevc"
                                // becomes "HEVC"; a missing MIME type is shown as "H264".
                                val mimeType = format.sampleMimeType
                                val codecName = if (mimeType != null) {
                                    mimeType.substringAfterLast("/").uppercase()
                                } else {
                                    "H264"
                                }
                                videoCodec.value = codecName
                            }
                            vCount++
                        }
                        // Groups are listed even when none of their tracks is selected.
                        videoList.add(group)
                    }
                    C.TRACK_TYPE_AUDIO -> {
                        for (i in 0 until group.length) {
                            if (group.isTrackSelected(i)) {
                                aIdx = aCount
                            }
                            aCount++
                        }
                        audioList.add(group)
                    }
                    C.TRACK_TYPE_TEXT -> {
                         for (i in 0 until group.length) {
                            if (group.isTrackSelected(i)) {
                                tIdx = tCount
                            }
                            tCount++
                        }
                        textList.add(group)
                    }
                }
            }

            // The lists and indices are published only after the whole scan, so readers never see
            // a partly built set.
            videoTracks.value = videoList
            audioTracks.value = audioList
            textTracks.value = textList

            currentVideoTrackIndex.value = vIdx
            currentAudioTrackIndex.value = aIdx
            currentTextTrackIndex.value = tIdx
        } catch (e: Exception) {
            // On failure the track lists and indices keep their previous values, though the
            // resolution and codec labels may already have changed.
            Log.e("VideoPlayerScreen", "onTracksChanged hatası: ${e.message}")
        }
    }
}
