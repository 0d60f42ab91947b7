/*
 * Returns null as the content type for every index, whether or not the item is null.
 */
package com.os.player.ui.screens.series

class SeriesGridItemType(private val items: List<Any?>) : (Int) -> Any? {
        override fun invoke(index: Int): Any? = items[index]?.let { null }
    }
