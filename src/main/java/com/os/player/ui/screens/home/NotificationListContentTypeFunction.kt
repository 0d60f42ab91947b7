/*
 * Adapts an item-level content-type function to the index-based form a lazy list expects.
 */
package com.os.player.ui.screens.home

/**
 * Content-type lambda for `items`: `{ index -> contentType(items[index]) }`.
 */
internal class NotificationListContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * An index outside items throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
