/*
 * Parses the comma-separated ID string under the seen-notifications key into a set of Ints for
 * each preferences snapshot; an absent key counts as empty.
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class SeenNotificationsCollector(
    private val collector: FlowCollector<Set<Int>>
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        val raw = value[SessionManager.SEEN_NOTIFICATIONS_KEY] ?: ""
        val ids = if (raw.isEmpty()) {
            emptySet()
        } else {
            // Pieces that are not integers are dropped and duplicates collapse, so "3,x,3" yields
            // {3}.
            raw.split(",").mapNotNull { it.toIntOrNull() }.toSet()
        }
        collector.emit(ids)
    }
}
