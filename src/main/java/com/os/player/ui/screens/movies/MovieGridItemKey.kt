/*
 * Adapts a key function that takes both index and item into the grid's index-only key callback,
 * looking the item up in items.
 */
package com.os.player.ui.screens.movies

internal class MovieGridItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
