/*
 * Adapts a per-image content-type lambda to index form by looking up items[index], which throws
 * outside the list.
 */
package com.os.player.ui.screens.series

import com.os.player.data.models.TmdbImage

private class ItemContentTypeFunction(
    private val contentType: (TmdbImage) -> Any,
    private val items: List<TmdbImage>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
