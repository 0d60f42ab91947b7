/*
 * Builds the favorites row of the category list inside a lazy list item, with favoriteCount as its
 * count.
 */
package com.os.player.ui.screens.live_tv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.os.player.R

internal class FavoritesItem(
    val favoriteCount: Int,
    val selectedCategoryId: String?,
    val scalingFactor: Float,
    val onCategoryClick: (String?) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // The literal "fav" serves as this row's category id, both for the selection check and in
        // the click callback.
        CategoryItem(
            name = "\u2665 " + stringResource(R.string.favorites),
            count = favoriteCount.toString(),
            isSelected = selectedCategoryId == "fav",
            scalingFactor = scalingFactor,
            onClick = {
                onCategoryClick("fav")
            },
        )
    }
}
