/*
 * Tears down live TV playback when its disposable effect leaves composition. dispose cancels the
 * stall-watchdog and pending-error jobs held in state, then cancels the error scope. It then
 * detaches the lifecycle observer and the optional player listener, and finally stops and releases
 * the player.
 */
package com.os.player.ui.screens.live_tv

import android.util.Log
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel

internal class LiveTvScreenTeardown(
    private val errorScope: CoroutineScope,
    private val lifecycleOwner: LifecycleOwner,
    private val lifecycleObserver: LifecycleEventObserver,
    private val listener: Player.Listener?,
    private val exoPlayer: ExoPlayer,
    private val stallWatchdogJobDelegate: MutableState<Job?>,
    private val pendingErrorJobDelegate: MutableState<Job?>
) : DisposableEffectResult {
    override fun dispose() {
        // Any throwable is caught and logged by message only, and the steps after the one that
        // threw do not run.
        try {
            // Cancel background jobs first
            stallWatchdogJobDelegate.value?.cancel()
            pendingErrorJobDelegate.value?.cancel()
            
            // Then cancel the scope
            errorScope.cancel()
            
            // Clean up lifecycle and listeners
            lifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
            // Skipped when no listener was supplied.
            listener?.let { exoPlayer.removeListener(it) }
            
            // Release player resources
            exoPlayer.stop()
            // Stop comes before release, so playback halts before the player's resources are
            // freed.
            exoPlayer.release()
        } catch (e: Throwable) {
            Log.e("LiveTvScreen", "Dispose error: ${e.message}")
        }
    }
}
