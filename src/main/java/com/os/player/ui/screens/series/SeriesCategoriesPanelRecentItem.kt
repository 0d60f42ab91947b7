/*
 * Draws the fixed "recently watched" row, counting series that have any lastWatchedAt value and
 * sending "recent" through onCategoryClick when clicked.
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
internal fun LazyItemScope.SeriesCategoriesPanelRecentItem(
    allSeries: List<Series>,
    selectedCategoryId: String?,
    scalingFactor: Float,
    focusRequester: FocusRequester,
    onCategoryClick: (String?) -> Unit,
) {
    // Only presence is checked, so any watch time, however old, counts the series.
    val count = allSeries.count { it.lastWatchedAt != null }
    val isSelected = selectedCategoryId == "recent"
    // As with the other fixed rows, the focus requester is passed only while this row is selected.
    SeriesCategoryItem(
        stringResource(R.string.recent_watched),
        count.toString(),
        isSelected,
        scale = scalingFactor,
        requester = if (isSelected) focusRequester else null,
        onClick = remember(onCategoryClick) { { onCategoryClick("recent") } },
    )
}
