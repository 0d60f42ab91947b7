/*
 * Maps a list index to a key by applying key to the element at that index.
 */
package com.os.player.ui.screens.series

class ItemKeyProvider(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
