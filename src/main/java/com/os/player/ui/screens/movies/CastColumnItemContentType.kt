package com.os.player.ui.screens.movies

// Maps an item index to the content type given for that item.
private class CastColumnItemContentType(private val contentType: Function1<Any?, Any?>, private val items: List<Any?>) : Function1<Int, Any?> {
    /**
     * Looks up the item, then applies the contentType function to it.
     */
    override operator fun invoke(index: Int) = contentType(items[index])
}
