/*
 * Renders the element at a given index of a lazy list's items as an EPG row.
 */
package com.os.player.ui.screens.live_tv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.os.player.data.models.EpgEntry

@Composable
internal fun LazyItemScope.EpgRowItem(
    index: Int,
    items: List<Any?>,
    scalingFactor: Float
) {
    // Each element reached here must be an EpgEntry, or the cast throws ClassCastException.
    val entry = items.get(index) as EpgEntry
    EpgRow(
        entry = entry,
        scalingFactor = scalingFactor
    )
}
