/*
 * Turns an index into a key built from that index and the item there.
 */
package com.os.player.ui.screens.series

class IndexedItemKeyLookup(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
