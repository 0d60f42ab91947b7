/*
 * Renders the favorites entry as a lazy-list item, showing how many movies are marked favorite and
 * reporting the fixed ID "fav" when clicked.
 */
package com.os.player.ui.screens.movies

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import com.os.player.R
import com.os.player.data.models.Movie

/**
 * List-item content for the favorites entry of VODCategoriesPanel.
 */
internal class FavoritesCategoryItem(
    private val allMovies: List<Movie>,
    private val selectedCategoryId: String?,
    private val scalingFactor: Float,
    private val focusRequester: FocusRequester,
    private val onCategoryClick: (String) -> Unit
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Recounted over the whole list on each recomposition; an empty list or no favorites shows
        // 0.
        val count = allMovies.count { it.isFavorite }
        // Selection and focus both follow selectedCategoryId equalling "fav"; only the selected
        // entry receives the FocusRequester, and others get null.
        VODCategoryItem(
            name = stringResource(R.string.favorites),
            count = "$count",
            isSelected = selectedCategoryId == "fav",
            sf = scalingFactor,
            focusRequester = if (selectedCategoryId == "fav") focusRequester else null,
            onClick = { onCategoryClick("fav") }
        )
    }
}
