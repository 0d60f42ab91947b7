/*
 * Turns a per-item key function into an index-based key lookup over the held list.
 */
package com.os.player.ui.screens.live_tv

internal class ChannelItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
