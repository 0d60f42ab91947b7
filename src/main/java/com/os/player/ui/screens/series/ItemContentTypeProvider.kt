/*
 * Maps a list index to a content type by applying contentType to items[index].
 */
package com.os.player.ui.screens.series

class ItemContentTypeProvider(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
