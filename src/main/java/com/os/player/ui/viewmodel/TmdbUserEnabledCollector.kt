/*
 * Copies each emitted flag into the view model's tmdbUserEnabled property, so the last emission
 * wins.
 */
package com.os.player.ui.viewmodel

import kotlinx.coroutines.flow.FlowCollector

internal class TmdbUserEnabledCollector(private val viewModel: HomeViewModel) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        viewModel.tmdbUserEnabled = value
    }
}
