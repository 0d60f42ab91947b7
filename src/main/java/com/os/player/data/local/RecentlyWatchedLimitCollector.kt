package com.os.player.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class RecentlyWatchedLimitCollector<T>(
    private val collector: FlowCollector<Int>
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // Unchecked cast: a non-Preferences value throws ClassCastException. An absent key yields
        // 30.
        val raw = (value as Preferences)[SessionManager.RECENTLY_WATCHED_LIMIT_KEY] ?: 30
        collector.emit(raw)
    }
}
