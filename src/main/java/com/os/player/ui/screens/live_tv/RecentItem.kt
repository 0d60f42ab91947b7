/*
 * Builds the recently watched row of the category list inside a lazy list item, with recentCount
 * as its count.
 */
package com.os.player.ui.screens.live_tv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.os.player.R

internal class RecentItem(
    val recentCount: Int,
    val selectedCategoryId: String?,
    val scalingFactor: Float,
    val onCategoryClick: (String?) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // The literal "recent" serves as this row's category id, both for the selection check and
        // in the click callback.
        CategoryItem(
            name = "\ud83d\udd52 " + stringResource(R.string.recent_watched),
            count = recentCount.toString(),
            isSelected = selectedCategoryId == "recent",
            scalingFactor = scalingFactor,
            onClick = {
                onCategoryClick("recent")
            },
        )
    }
}
