/*
 * Renders the recently watched entry as a lazy-list item, counting movies that have a
 * lastWatchedAt value and reporting "recent" when clicked.
 */
package com.os.player.ui.screens.movies

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import com.os.player.R
import com.os.player.data.models.Movie

/**
 * List-item content for the recently-watched entry of VODCategoriesPanel.
 */
internal class RecentCategoryItem(
    private val allMovies: List<Movie>,
    private val selectedCategoryId: String?,
    private val scalingFactor: Float,
    private val focusRequester: FocusRequester,
    private val onCategoryClick: (String) -> Unit
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Any non-null lastWatchedAt counts, whatever its value; the count is redone on each
        // recomposition.
        val count = allMovies.count { it.lastWatchedAt != null }
        // Selection and the focus request both depend on selectedCategoryId being "recent";
        // unselected entries get no FocusRequester.
        VODCategoryItem(
            name = stringResource(R.string.recent_watched),
            count = "$count",
            isSelected = selectedCategoryId == "recent",
            sf = scalingFactor,
            focusRequester = if (selectedCategoryId == "recent") focusRequester else null,
            onClick = { onCategoryClick("recent") }
        )
    }
}
