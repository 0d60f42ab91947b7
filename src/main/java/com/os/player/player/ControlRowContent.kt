package com.os.player.player

import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester

/**
 * Holds all values, callbacks and focus requesters of the control row (ControlRow).
 */
class ControlRowContent(private val videoInfo: String, private val position: Long, private val duration: Long, private val isLive: Boolean, private val playPauseFR: FocusRequester, private val speed: Float, private val resizeMode: Int, private val hasNext: Boolean, private val hasEpisodes: Boolean, private val isPlaying: Boolean, private val onPlayPause: () -> Unit, private val onSeekBack: () -> Unit, private val onSeekForward: () -> Unit, private val seekTarget: Long?, private val onSeekBy: (Int) -> Unit, private val onNext: () -> Unit, private val onEpisodes: () -> Unit, private val onSpeedPanel: () -> Unit, private val onAudioPanel: () -> Unit, private val onSubtitlePanel: () -> Unit, private val onVideoPanel: () -> Unit, private val onHide: () -> Unit, private val onResizeModeChange: (Int) -> Unit, private val hasSubtitles: Boolean, private val onSpeedChange: (Float) -> Unit, private val progressFR: FocusRequester, private val backBtnFR: FocusRequester, private val showControls: Boolean) {
    @Composable
    operator fun invoke() {
        // Arguments must keep ControlRow's parameter order. Many neighbours share a type,
        // such as the () -> Unit callbacks, so a swap still compiles.
        ControlRow(videoInfo, position, duration, isLive, playPauseFR, speed, resizeMode, hasNext, hasEpisodes, isPlaying, onPlayPause, onSeekBack, onSeekForward, seekTarget, onSeekBy, onNext, onEpisodes, onSpeedPanel, onAudioPanel, onSubtitlePanel, onVideoPanel, onHide, onResizeModeChange, hasSubtitles, onSpeedChange, progressFR, backBtnFR, showControls)
    }
}
