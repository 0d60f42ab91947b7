/*
 * Adapts a per-item content-type lambda into an index-based one by looking up items[index].
 */
package com.os.player.ui.screens.search

class SearchScreenItemsContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
