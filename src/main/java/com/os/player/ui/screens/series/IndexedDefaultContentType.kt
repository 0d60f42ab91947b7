/*
 * Maps an index to a null content type, after reading the item at that index.
 */
package com.os.player.ui.screens.series

class IndexedDefaultContentType(
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
