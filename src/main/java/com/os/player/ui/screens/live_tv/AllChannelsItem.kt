/*
 * Builds the category-list row for all channels inside a lazy list item, with the full channel
 * count as its badge.
 */
package com.os.player.ui.screens.live_tv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.os.player.R
import com.os.player.data.models.Channel

internal class AllChannelsItem(
    val allChannels: List<Channel>,
    val selectedCategoryId: String?,
    val scalingFactor: Float,
    val onCategoryClick: (String?) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Null marks this row: it is selected only while no category id is chosen, and a click
        // reports null back.
        CategoryItem(
            name = stringResource(R.string.all_channels),
            count = allChannels.size.toString(),
            isSelected = selectedCategoryId == null,
            scalingFactor = scalingFactor,
            onClick = {
                onCategoryClick(null)
            },
        )
    }
}
