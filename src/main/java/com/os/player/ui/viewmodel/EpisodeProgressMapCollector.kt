package com.os.player.ui.viewmodel

import com.os.player.data.local.EpisodeProgress

import kotlinx.coroutines.flow.FlowCollector

/**
 * FlowCollector implementation that converts List<EpisodeProgress> to
 * Map<String, EpisodeProgress> keyed by episodeId.
 */
class EpisodeProgressMapCollector(
    private val downstream: FlowCollector<Map<String, EpisodeProgress>>
) : FlowCollector<List<EpisodeProgress>> {
    override suspend fun emit(value: List<EpisodeProgress>) {
        // Duplicate episodeIds keep the last entry; an empty list emits an empty map.
        downstream.emit(value.associateBy { it.episodeId })
    }
}
