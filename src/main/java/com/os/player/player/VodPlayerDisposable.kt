/*
 * Tears down the VOD player when its Compose effect ends. The lifecycle observer and the player
 * listener are detached first, and then the player is released. After this runs, the player
 * instance must not be used again.
 */
package com.os.player.player

import android.util.Log
import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

/**
 * Undoes attachVodPlayer when the VOD player's effect leaves the composition.
 */
class VodPlayerDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val lifecycleObserver: LifecycleEventObserver,
    private val exoPlayer: ExoPlayer,
    private val listener: Player.Listener
) : DisposableEffectResult {
    override fun dispose() {
        Log.d("VideoPlayerScreen", "VOD Player serbest bırakılıyor")
        lifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
        exoPlayer.removeListener(listener)
        exoPlayer.release()
    }
}
