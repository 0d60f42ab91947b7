/*
 * Exposes stored server info as a Flow of nullable ServerInfo; each collect subscribes to the
 * preferences flow through a new ServerInfoCollector that uses the session manager's Gson.
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.Preferences
import com.os.player.data.models.ServerInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ServerInfoFlow(
    private val flow: Flow<Preferences>,
    private val sessionManager: SessionManager
) : Flow<ServerInfo?> {

    override suspend fun collect(collector: FlowCollector<ServerInfo?>) {
        flow.collect(ServerInfoCollector(collector, sessionManager))
    }
}
