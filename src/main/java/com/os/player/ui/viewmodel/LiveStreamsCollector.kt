/*
 * Pushes each emitted list of live channels into the view model's _allLiveStreams value, replacing
 * the previous list.
 */
package com.os.player.ui.viewmodel

import com.os.player.data.models.Channel
import kotlinx.coroutines.flow.FlowCollector

internal class LiveStreamsCollector(private val viewModel: HomeViewModel) : FlowCollector<List<Channel>> {
    override suspend fun emit(value: List<Channel>) {
        viewModel._allLiveStreams.value = value
    }
}
