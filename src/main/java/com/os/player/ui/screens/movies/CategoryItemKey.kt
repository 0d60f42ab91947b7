package com.os.player.ui.screens.movies

/**
 * Maps each list index to a key via key(items[index]).
 */
class CategoryItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : Function1<Int, Any> {
    /**
     * An index outside items throws IndexOutOfBoundsException, and the returned keys must be
     * unique.
     */
    override fun invoke(p1: Int): Any = key(items[p1])
}
