/*
 * Exposes the stored password as a Flow by collecting the preferences flow through a new
 * PasswordCollector on each collect call.
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PasswordFlow(
    private val flow: Flow<Preferences>
) : Flow<String?> {

    override suspend fun collect(collector: FlowCollector<String?>) {
        flow.collect(PasswordCollector(collector))
    }
}
