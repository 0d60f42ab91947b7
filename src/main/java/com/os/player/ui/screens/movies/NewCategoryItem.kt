/*
 * Renders the recently added entry as a lazy-list item, counting movies whose added time falls
 * within the past seven days and reporting "new" when clicked.
 */
package com.os.player.ui.screens.movies

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import com.os.player.R
import com.os.player.data.models.Movie

/**
 * List-item content for the newly-added entry of VODCategoriesPanel.
 */
internal class NewCategoryItem(
    private val allMovies: List<Movie>,
    private val selectedCategoryId: String?,
    private val scalingFactor: Float,
    private val focusRequester: FocusRequester,
    private val onCategoryClick: (String) -> Unit
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // The cutoff is in epoch seconds, 7*24*60*60 = 604800 seconds before now; for example, now
        // = 1,000,000 gives a cutoff of 395,200.
        val oneWeekTimestamp = (System.currentTimeMillis() / 1000) - (7 * 24 * 60 * 60)
        // A missing or non-numeric added value becomes 0, so that movie is never counted as new.
        val count = allMovies.count { (it.added?.toLongOrNull() ?: 0L) >= oneWeekTimestamp }
        VODCategoryItem(
            name = stringResource(R.string.last_added),
            count = "$count",
            isSelected = selectedCategoryId == "new",
            sf = scalingFactor,
            focusRequester = if (selectedCategoryId == "new") focusRequester else null,
            onClick = { onCategoryClick("new") }
        )
    }
}
