/*
 * Turns a per-item content-type function into an index-based one by reading the item from the
 * list; an index out of range throws.
 */
package com.os.player.ui.screens.live_tv

internal class ChannelItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
