/*
 * Copies each list of accounts emitted by an upstream flow into the view model's _accounts value,
 * replacing the previous list.
 */
package com.os.player.ui.viewmodel

import com.os.player.data.models.Account
import kotlinx.coroutines.flow.FlowCollector

internal class AccountsCollector(private val viewModel: HomeViewModel) : FlowCollector<List<Account>> {
    override suspend fun emit(value: List<Account>) {
        viewModel._accounts.value = value
    }
}
