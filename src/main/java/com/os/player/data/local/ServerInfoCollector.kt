/*
 * Decodes the JSON under the server-info key into a ServerInfo with the session manager's Gson for
 * each preferences snapshot and emits the result.
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.Preferences
import com.os.player.data.models.ServerInfo
import kotlinx.coroutines.flow.FlowCollector

class ServerInfoCollector(
    private val collector: FlowCollector<ServerInfo?>,
    private val sessionManager: SessionManager
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        val raw = value[SessionManager.SERVER_INFO_KEY]
        // An absent key emits null without calling Gson.
        val info = raw?.let {
            sessionManager.gson.fromJson(it, ServerInfo::class.java)
        }
        collector.emit(info)
    }
}
