/*
 * Draws the fixed favorites row of the series categories panel, counting series flagged as
 * favorite and matching the "fav" id that onCategoryClick receives on click.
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
internal fun LazyItemScope.SeriesCategoriesPanelFavoritesItem(
    allSeries: List<Series>,
    selectedCategoryId: String?,
    scalingFactor: Float,
    focusRequester: FocusRequester,
    onCategoryClick: (String?) -> Unit,
) {
    val count = allSeries.count { it.isFavorite }
    val isSelected = selectedCategoryId == "fav"
    // Passing the requester only when selected lets focus be moved here just while favorites is
    // the active filter.
    SeriesCategoryItem(
        stringResource(R.string.favorites),
        count.toString(),
        isSelected,
        scale = scalingFactor,
        requester = if (isSelected) focusRequester else null,
        onClick = remember(onCategoryClick) { { onCategoryClick("fav") } },
    )
}
