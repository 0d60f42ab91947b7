package com.os.player.ui.screens.movies

// Default content type: none.
private object CastColumnNullContentType : Function1<Any?, Any?> {
    /**
     * Ignores its argument and returns null for any item.
     */
    override operator fun invoke(it: Any?) = null
}
