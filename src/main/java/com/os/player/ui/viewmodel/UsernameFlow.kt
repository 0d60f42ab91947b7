/*
 * Turns a flow of user info into a flow of usernames, emitting null whenever the user info is
 * null.
 */
package com.os.player.ui.viewmodel

import com.os.player.data.models.UserInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UsernameFlow(
    private val source: Flow<UserInfo?>
) : Flow<String?> {
    /**
     * Each call starts a fresh collection of source and wraps the caller's collector, so every
     * item is mapped as it arrives.
     */
    override suspend fun collect(collector: FlowCollector<String?>) {
        source.collect(UsernameMapCollector(collector))
    }
}
