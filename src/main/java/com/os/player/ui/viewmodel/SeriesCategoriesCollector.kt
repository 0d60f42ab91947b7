/*
 * Writes each emitted category list into the view model's _seriesCategories value, so the newest
 * list replaces any earlier one.
 */
package com.os.player.ui.viewmodel

import com.os.player.data.models.Category

import kotlinx.coroutines.flow.FlowCollector

internal class SeriesCategoriesCollector(
    private val viewModel: HomeViewModel
) : FlowCollector<List<Category>> {
    override suspend fun emit(value: List<Category>) {
        viewModel._seriesCategories.value = value
    }
}
