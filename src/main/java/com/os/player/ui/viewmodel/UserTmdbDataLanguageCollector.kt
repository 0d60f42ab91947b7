/*
 * Assigns each emitted language string to the view model's userTmdbDataLanguage property, so the
 * last emission wins.
 */
package com.os.player.ui.viewmodel

import kotlinx.coroutines.flow.FlowCollector

internal class UserTmdbDataLanguageCollector(private val viewModel: HomeViewModel) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        viewModel.userTmdbDataLanguage = value
    }
}
