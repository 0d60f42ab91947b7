/*
 * Turns an index into the content type that contentType returns for the item at that index.
 */
package com.os.player.ui.screens.series

class ItemContentTypeLookup(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
