package com.os.player.ui.viewmodel

import com.os.player.data.local.EpisodeProgress

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps a flow of episode progress lists to a flow of maps keyed by episodeId.
 */
class EpisodeProgressMapFlow(
    private val source: Flow<List<EpisodeProgress>>
) : Flow<Map<String, EpisodeProgress>> {
    override suspend fun collect(collector: FlowCollector<Map<String, EpisodeProgress>>) {
        // Each collect subscribes to source anew, so every collector gets its own upstream
        // collection.
        source.collect(EpisodeProgressMapCollector(collector))
    }
}
