package com.os.player.player

import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleOwner
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Keeps the player, lifecycle owner and the screen's state holders, so videoPlayerLambda36 gets
 * the same instances each time the effect runs.
 */
class VideoPlayerScreenKtLambda36(private val player: ExoPlayer, private val owner: LifecycleOwner, private val showOverlay: MutableState<Boolean>, private val controlsVisible: MutableState<Boolean>, private val isFullscreen: Boolean, private val onExit: () -> Unit, private val positionIndex: MutableIntState, private val isPlaying: MutableState<Boolean>, private val duration: MutableState<Int>, private val lastTap: MutableState<Long>, private val url: String, private val scope: CoroutineScope, private val hideJob: MutableState<Job?>, private val retryCount: MutableIntState, private val errorState: MutableState<String?>, private val chapterState: MutableState<String?>, private val speedState: MutableState<String>, private val panelState: MutableState<String?>, private val trackState: MutableState<String?>, private val seekState: MutableState<Boolean?>, private val volumeState: MutableState<Int>, private val brightnessState: MutableState<Int>) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        // p1 must be a DisposableEffectScope, or the cast throws. The result of
        // videoPlayerLambda36 is passed back unchanged.
        return videoPlayerLambda36(player, owner, showOverlay, controlsVisible, isFullscreen, onExit, positionIndex, isPlaying, duration, lastTap, url, scope, hideJob, retryCount, errorState, chapterState, speedState, panelState, trackState, seekState, volumeState, brightnessState, p1 as DisposableEffectScope)
    }
}
