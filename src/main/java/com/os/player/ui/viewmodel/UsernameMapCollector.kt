/*
 * Forwards the username of each received user info to the wrapped collector, or null when the info
 * itself is null.
 */
package com.os.player.ui.viewmodel

import com.os.player.data.models.UserInfo
import kotlinx.coroutines.flow.FlowCollector

class UsernameMapCollector(
    private val collector: FlowCollector<String?>
) : FlowCollector<UserInfo?> {
    override suspend fun emit(info: UserInfo?) {
        collector.emit(info?.username)
    }
}
