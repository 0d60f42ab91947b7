/*
 * Exposes stored accounts as a Flow: each collect subscribes to the preferences flow through a new
 * AccountsCollector, which decodes every snapshot for the caller.
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.Preferences
import com.os.player.data.models.Account
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AccountsFlow(
    private val flow: Flow<Preferences>,
    private val sessionManager: SessionManager
) : Flow<List<Account>> {

    override suspend fun collect(collector: FlowCollector<List<Account>>) {
        flow.collect(AccountsCollector(collector, sessionManager))
    }
}
