/*
 * Turns a per-item key lambda into an index-based key function over items.
 */
package com.os.player.ui.screens.search

class SearchScreenItemsKey(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
