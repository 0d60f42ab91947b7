package com.os.player.ui.screens.movies

import androidx.compose.runtime.State
import com.os.player.data.models.Category
import com.os.player.ui.viewmodel.HomeViewModel

/**
 * Starts an on-demand VOD sync when no categories are loaded.
 */
internal fun syncVodIfNoCategories(viewModel: HomeViewModel, categoriesState: State<List<Category>>) {
    // Syncs only while the list is empty, so loaded categories never trigger it here.
    if (categoriesState.value.isEmpty()) {
        viewModel.syncVodOnDemand()
    }
}
