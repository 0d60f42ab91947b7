/*
 * Draws the fixed "all series" row of the categories panel, showing the size of the whole list and
 * marking itself selected when no category id is set.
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
internal fun LazyItemScope.SeriesCategoriesPanelAllItem(
    allSeries: List<Series>,
    selectedCategoryId: String?,
    scalingFactor: Float,
    focusRequester: FocusRequester,
    onCategoryClick: (String?) -> Unit,
) {
    val isSelected = selectedCategoryId == null
    // Only the selected row gets the focus requester, and a click reports null, the id this row
    // matches.
    SeriesCategoryItem(
        stringResource(R.string.all_series),
        allSeries.size.toString(),
        isSelected,
        scale = scalingFactor,
        requester = if (isSelected) focusRequester else null,
        onClick = remember(onCategoryClick) { { onCategoryClick(null) } },
    )
}
