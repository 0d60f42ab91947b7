/*
 * Captures all twelve arguments of EpisodePanel. A caller builds the panel from constructor
 * arguments, then draws it by calling the instance inside composition.
 */
package com.os.player.player

import androidx.compose.runtime.Composable

/**
 * Holds every argument of the episode panel (EpisodePanel), so it can run later.
 */
class EpisodePanelContent(private val panelTitle: String, private val title: String, private val subtitle: String, private val nextLabel: String, private val hasNext: Boolean, private val currentPosition: Long, private val episodes: List<Pair<String, Long>>, private val onPanelChange: (String?) -> Unit, private val onEpisodeSelected: (Int, Long) -> Unit, private val onStartOver: () -> Unit, private val onNext: () -> Unit, private val onDismiss: () -> Unit) {
    @Composable
    operator fun invoke() {
        // The arguments pass through in EpisodePanel's order; several share a type, so a swap
        // would still compile.
        EpisodePanel(panelTitle, title, subtitle, nextLabel, hasNext, currentPosition, episodes, onPanelChange, onEpisodeSelected, onStartOver, onNext, onDismiss)
    }
}
