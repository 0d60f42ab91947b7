package com.os.player.ui.screens.movies

/**
 * Maps each list index to a content type via contentType(items[index]).
 */
class CategoryItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    /**
     * The index must lie within items, or IndexOutOfBoundsException propagates.
     */
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
