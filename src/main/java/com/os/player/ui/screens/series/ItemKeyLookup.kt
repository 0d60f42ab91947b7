/*
 * Turns an index into the key that key computes from the item at that index.
 */
package com.os.player.ui.screens.series

class ItemKeyLookup(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
