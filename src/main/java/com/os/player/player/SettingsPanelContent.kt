/*
 * Stores the thirteen arguments of SettingsPanel and draws the panel when invoked from a
 * composable. The player screen can then build it in one expression and call it at once.
 */
package com.os.player.player

import androidx.compose.runtime.Composable
import androidx.media3.common.Tracks

/**
 * Holds the open panel, the track lists, the selections and their callbacks (the settings panel).
 */
class SettingsPanelContent(private val panel: String, private val videoTracks: List<Tracks.Group>, private val audioTracks: List<Tracks.Group>, private val textTracks: List<Tracks.Group>, private val currentVideoTrackIndex: Int?, private val currentAudioTrackIndex: Int?, private val currentTextTrackIndex: Int?, private val speed: Float, private val onVideoTrackSelected: (Int, Boolean) -> Unit, private val onAudioTrackSelected: (Int, Boolean) -> Unit, private val onTextTrackSelected: (Int?, Boolean) -> Unit, private val onSpeedSelected: (Float) -> Unit, private val onBack: () -> Unit) {
    @Composable
    operator fun invoke() {
        // The order must match SettingsPanel. The three track lists share a type, as do the video
        // and audio callbacks, so a swap would still compile.
        SettingsPanel(panel, videoTracks, audioTracks, textTracks, currentVideoTrackIndex, currentAudioTrackIndex, currentTextTrackIndex, speed, onVideoTrackSelected, onAudioTrackSelected, onTextTrackSelected, onSpeedSelected, onBack)
    }
}
