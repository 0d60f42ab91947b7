package com.os.player.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class PasswordCollector<T>(
    private val collector: FlowCollector<String?>
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // An absent key emits null; no default is substituted.
        collector.emit((value as Preferences)[SessionManager.PASSWORD_KEY])
    }
}
