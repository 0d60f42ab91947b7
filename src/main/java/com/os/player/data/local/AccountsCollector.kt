/*
 * Maps each preferences snapshot to an account list by decoding the JSON under the accounts key
 * with the session manager's Gson, then passes the list downstream.
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.Preferences
import com.google.gson.reflect.TypeToken
import com.os.player.data.models.Account
import kotlinx.coroutines.flow.FlowCollector

class AccountsCollector(
    private val collector: FlowCollector<List<Account>>,
    private val sessionManager: SessionManager
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        val raw = value[SessionManager.ACCOUNTS_KEY]
        // An absent key, or a decode that returns null, gives an empty list instead of null.
        val accounts = if (raw == null) {
            emptyList()
        } else {
            val type = object : TypeToken<List<Account>>() {}.type
            sessionManager.gson.fromJson<List<Account>>(raw, type) ?: emptyList()
        }
        collector.emit(accounts)
    }
}
