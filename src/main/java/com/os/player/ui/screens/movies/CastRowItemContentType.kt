package com.os.player.ui.screens.movies

// Maps an item index to the content type given for that item.
internal class CastRowItemContentType(private val contentType: Function1<Any?, Any?>, private val items: List<Any?>) : Function1<Int, Any?> {
    /**
     * The contentType function is applied to the item at that index.
     */
    override operator fun invoke(index: Int) = contentType(items[index])
}
