/*
 * Turns an item-based key function into one taking a numeric index into items.
 */
package com.os.player.ui.screens.live_tv

class ItemKeyFunction(
    private val key: (Any?) -> Any?,
    private val items: List<*>
) : (Any?) -> Any? {
    operator fun invoke(index: Int): Any? = key(items[index])

    override fun invoke(p1: Any?): Any? {
        return invoke((p1 as Number).toInt())
    }
}
