/*
 * Reads SORT_ORDER_KEY from each Preferences it receives and forwards one Int per emission.
 * SortOrderFlow creates one of these for each collection.
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class SortOrderFlowCollector(
    @JvmField val downstream: FlowCollector<Int>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val order = value.get(SessionManager.SORT_ORDER_KEY)
        // A missing key becomes 0, so empty preferences emit 0.
        this.downstream.emit(
            if (order != null) order else 0,
        )
    }
}
