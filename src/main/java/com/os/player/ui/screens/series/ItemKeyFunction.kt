/*
 * Turns an image-to-key lambda into an index-to-key function by reading items[index]; a bad index
 * throws.
 */
package com.os.player.ui.screens.series

import com.os.player.data.models.TmdbImage

private class ItemKeyFunction(
    private val key: (TmdbImage) -> Any,
    private val items: List<TmdbImage>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
