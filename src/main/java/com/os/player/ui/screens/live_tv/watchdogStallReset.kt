/*
 * Waits eight seconds; if the player is still buffering, reloads its current item from scratch and
 * plays again, otherwise does nothing.
 */
package com.os.player.ui.screens.live_tv

import android.util.Log
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.delay

internal suspend fun watchdogStallReset(exoPlayer: ExoPlayer) {
        delay(8000)
        if (exoPlayer.playbackState == Player.STATE_BUFFERING) {
            Log.w(
                "LiveTvScreen",
                "Stall watchdog: 8 saniye buffer'da kaldı, hard-reset yapılıyor"
            )
            // Read before clearMediaItems so the same item can be set back; failures are only
            // logged.
            val item: MediaItem? = exoPlayer.currentMediaItem
            runCatching {
                exoPlayer.stop()
                exoPlayer.clearMediaItems()
                if (item != null) exoPlayer.setMediaItem(item)
                exoPlayer.prepare()
                exoPlayer.play()
            }.onFailure {
                Log.e("LiveTvScreen", "Stall hard-reset hatası: ${it.message}")
            }
        }
    }
