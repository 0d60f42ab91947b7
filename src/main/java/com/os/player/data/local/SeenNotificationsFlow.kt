/*
 * Exposes the seen notification IDs as a Flow of Int sets, collecting the preferences flow through
 * a new SeenNotificationsCollector each time.
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SeenNotificationsFlow(
    private val flow: Flow<Preferences>
) : Flow<Set<Int>> {

    override suspend fun collect(collector: FlowCollector<Set<Int>>) {
        flow.collect(SeenNotificationsCollector(collector))
    }
}
