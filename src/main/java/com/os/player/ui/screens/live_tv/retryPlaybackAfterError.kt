/*
 * Waits one second, then reloads the player's current item from scratch and plays it; any failure
 * is logged, not thrown.
 */
package com.os.player.ui.screens.live_tv

import android.util.Log
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.delay

internal suspend fun retryPlaybackAfterError(exoPlayer: ExoPlayer) {
        delay(1000)
        runCatching {
            // Captured before clearMediaItems removes it.
            val item: MediaItem? = exoPlayer.currentMediaItem
            exoPlayer.stop()
            exoPlayer.clearMediaItems()
            if (item != null) exoPlayer.setMediaItem(item)
            exoPlayer.prepare()
            exoPlayer.play()
        }.onFailure { Log.e("LiveTvScreen", "Retry hatası: ${it.message}") }
    }
