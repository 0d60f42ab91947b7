package com.os.player.ui.screens.movies

// Maps an item index to the key given for that item.
private class CastColumnItemKey(private val key: Function1<Any?, Any?>, private val items: List<Any?>) : Function1<Int, Any?> {
    /**
     * An index outside items throws; keys must be unique in the list.
     */
    override operator fun invoke(index: Int) = key(items[index])
}
