/*
 * Turns an item-based content-type function into one indexed by number, looking up the item first.
 */
package com.os.player.ui.screens.live_tv

class ItemContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Any?) -> Any? {
    operator fun invoke(index: Int): Any? = contentType(items[index])

    override fun invoke(p1: Any?): Any? {
        return invoke((p1 as Number).toInt())
    }
}
