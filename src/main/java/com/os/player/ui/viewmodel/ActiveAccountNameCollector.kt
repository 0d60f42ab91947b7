/*
 * Stores each emitted active account name, null included, in the view model's _activeAccountName
 * value.
 */
package com.os.player.ui.viewmodel

import kotlinx.coroutines.flow.FlowCollector

internal class ActiveAccountNameCollector(private val viewModel: HomeViewModel) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        viewModel._activeAccountName.value = value
    }
}
