/*
 * Draws the fixed "last added" row, counting series whose parsed lastModified, or failing that
 * releaseDate, falls within the week before now, and reporting "new" on click.
 */
package com.os.player.ui.screens.series

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import com.os.player.R
import com.os.player.data.models.Series

@Composable
internal fun LazyItemScope.SeriesCategoriesPanelNewItem(
    allSeries: List<Series>,
    selectedCategoryId: String?,
    scalingFactor: Float,
    focusRequester: FocusRequester,
    onCategoryClick: (String?) -> Unit,
) {
    // Series added or modified within the last week (timestamps in seconds)
    val threshold = System.currentTimeMillis() / 1000 - 604800
    // A value that is null or not a whole number falls through to the next source; with neither
    // usable the series gets 0 and, with a positive threshold, is not counted.
    val count = allSeries.count { series ->
        val addedAt = series.lastModified?.toLongOrNull()
            ?: series.releaseDate?.toLongOrNull()
            ?: 0L
        addedAt >= threshold
    }
    val isSelected = selectedCategoryId == "new"
    SeriesCategoryItem(
        stringResource(R.string.last_added),
        count.toString(),
        isSelected,
        scale = scalingFactor,
        requester = if (isSelected) focusRequester else null,
        onClick = remember(onCategoryClick) { { onCategoryClick("new") } },
    )
}
