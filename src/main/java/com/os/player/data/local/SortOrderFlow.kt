/*
 * Maps each preferences snapshot to the stored sort order by handing every emission to
 * SortOrderFlowCollector, which emits 0 when no order is stored.
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Yields the sort order, never null.
 */
class SortOrderFlow(
    @JvmField val upstream: Flow<Preferences>,
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) =
        upstream.collect(
            SortOrderFlowCollector(collector)
        )
}
