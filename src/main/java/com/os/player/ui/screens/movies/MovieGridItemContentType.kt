/*
 * Supplies the grid's content type callback, returning null for every index.
 */
package com.os.player.ui.screens.movies

internal class MovieGridItemContentType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
