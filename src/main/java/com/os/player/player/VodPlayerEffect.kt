/*
 * Wraps a call to attachVodPlayer in a one-argument function object. The constructor captures
 * twenty-two values: the ExoPlayer, the LifecycleOwner, url, isSeries, the nullable onNext
 * callback, a CoroutineScope and sixteen mutable state holders for playback status, errors,
 * retries, video details and track lists. invoke supplies the only value not captured, the
 * DisposableEffectScope, and hands everything on, so the class holds no logic of its own.
 */
package com.os.player.player

import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleOwner
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.CoroutineScope

/**
 * Keeps the player, lifecycle owner and the screen's state holders, so attachVodPlayer gets
 * the same instances each time the effect runs.
 */
class VodPlayerEffect(private val player: ExoPlayer, private val owner: LifecycleOwner, private val isPlaying: MutableState<Boolean>, private val isFirstFrameRendered: MutableState<Boolean>, private val isSeries: Boolean, private val onNext: (() -> Unit)?, private val playbackState: MutableIntState, private val errorMessage: MutableState<String?>, private val showAutoNextOverlay: MutableState<Boolean>, private val autoNextTriggered: MutableState<Boolean>, private val url: String, private val scope: CoroutineScope, private val triedMimeRecovery: MutableState<Boolean>, private val retryCount: MutableIntState, private val videoRes: MutableState<String>, private val videoCodec: MutableState<String>, private val videoTracks: MutableState<List<Tracks.Group>>, private val audioTracks: MutableState<List<Tracks.Group>>, private val textTracks: MutableState<List<Tracks.Group>>, private val currentVideoTrackIndex: MutableState<Int?>, private val currentAudioTrackIndex: MutableState<Int?>, private val currentTextTrackIndex: MutableState<Int?>) : Function1<Any?, Any?> {
    /**
     * Nothing is cached between calls: running it twice calls attachVodPlayer twice with the same
     * holders, and whatever it writes into them is seen by the code that created them.
     */
    override fun invoke(p1: Any?): Any? {
        // p1 must be a DisposableEffectScope, or the cast throws. The result of
        // attachVodPlayer is passed back unchanged.
        return attachVodPlayer(player, owner, isPlaying, isFirstFrameRendered, isSeries, onNext, playbackState, errorMessage, showAutoNextOverlay, autoNextTriggered, url, scope, triedMimeRecovery, retryCount, videoRes, videoCodec, videoTracks, audioTracks, textTracks, currentVideoTrackIndex, currentAudioTrackIndex, currentTextTrackIndex, p1 as DisposableEffectScope)
    }
}
