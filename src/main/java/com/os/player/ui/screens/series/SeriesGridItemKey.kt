/*
 * Adapts an (index, item) key function to the index-only form that grid keys take.
 */
package com.os.player.ui.screens.series

class SeriesGridItemKey(
        private val key: (Int, Any?) -> Any,
        private val items: List<Any?>,
    ) : (Int) -> Any? {
        override fun invoke(index: Int): Any? = key(index, items[index])
    }
