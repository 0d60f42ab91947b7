/*
 * Writes each emitted server info into the view model's _serverInfo value; a null emission sets it
 * to null.
 */
package com.os.player.ui.viewmodel

import com.os.player.data.models.ServerInfo
import kotlinx.coroutines.flow.FlowCollector

internal class ServerInfoCollector(private val viewModel: HomeViewModel) : FlowCollector<ServerInfo?> {
    override suspend fun emit(value: ServerInfo?) {
        viewModel._serverInfo.value = value
    }
}
