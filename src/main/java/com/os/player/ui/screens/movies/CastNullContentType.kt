package com.os.player.ui.screens.movies

// Default content type: none.
internal object CastNullContentType : Function1<Any?, Any?> {
    /**
     * Ignores its argument, so every item gets null.
     */
    override operator fun invoke(it: Any?) = null
}
