/*
 * Builds an ExoPlayer whose track selector always picks the highest bitrate the device supports,
 * instead of choosing tracks based on measured bandwidth.
 */
package com.os.player

import android.content.Context
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector

fun buildExoPlayer(context: Context): ExoPlayer {
    val trackSelector = DefaultTrackSelector(context)
    trackSelector.setParameters(
        trackSelector.buildUponParameters()
            .setForceHighestSupportedBitrate(true)
            .build()
    )
    return ExoPlayer.Builder(context)
        .setTrackSelector(trackSelector)
        .build()
}
