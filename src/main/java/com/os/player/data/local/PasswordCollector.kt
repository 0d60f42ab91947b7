/*
 * Forwards the password from each preferences snapshot to the downstream collector, emitting null
 * when the key is absent.
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class PasswordCollector(
    private val collector: FlowCollector<String?>
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        collector.emit(value[SessionManager.PASSWORD_KEY])
    }
}
