/*
 * Reads the recently-watched limit from each preferences snapshot and emits it downstream, so
 * collectors receive one Int per snapshot.
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class RecentlyWatchedLimitCollector(
    private val collector: FlowCollector<Int>
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        // An absent key yields 30.
        val raw = value[SessionManager.RECENTLY_WATCHED_LIMIT_KEY] ?: 30
        collector.emit(raw)
    }
}
