/*
 * Adapts an (index, item) key to take just a numeric index.
 */
package com.os.player.ui.screens.live_tv

class IndexedItemKeyFunction(
    private val key: (Int, Any?) -> Any?,
    private val items: List<*>
) : (Any?) -> Any? {
    operator fun invoke(index: Int): Any? = key(index, items[index])

    override fun invoke(p1: Any?): Any? {
        // An argument that is not a Number throws ClassCastException.
        return invoke((p1 as Number).toInt())
    }
}
