package com.os.player.player

import androidx.compose.runtime.Composable

/**
 * Holds every argument of one videoPlayerLambda31 call (the episode panel) so it can run later.
 */
class VideoPlayerScreenKtLambda31(private val panelTitle: String, private val title: String, private val subtitle: String, private val nextLabel: String, private val hasNext: Boolean, private val currentPosition: Long, private val episodes: List<Pair<String, Long>>, private val onPanelChange: (String?) -> Unit, private val onEpisodeSelected: (Int, Long) -> Unit, private val onStartOver: () -> Unit, private val onNext: () -> Unit, private val onDismiss: () -> Unit) {
    @Composable
    operator fun invoke() {
        videoPlayerLambda31(panelTitle, title, subtitle, nextLabel, hasNext, currentPosition, episodes, onPanelChange, onEpisodeSelected, onStartOver, onNext, onDismiss)
    }
}
