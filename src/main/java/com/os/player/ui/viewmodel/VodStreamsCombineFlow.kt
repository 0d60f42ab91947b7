/*
 * Combines the movie input flows into one flow of filtered movie lists, using the coroutines
 * library's internal combine, which keeps each flow's latest value in the factory's array and
 * passes it to the transform.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.os.player.ui.viewmodel

import com.os.player.data.models.Movie
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.combineInternal

internal class VodStreamsCombineFlow(
    private val flows: Array<Flow<*>>
) : Flow<List<Movie>> {
    override suspend fun collect(collector: FlowCollector<List<Movie>>) {
        collector.combineInternal(flows, VodStreamsArrayFactory(flows), VodStreamsCombineTransform())
    }
}
