/*
 * A content-type function that ignores its argument and always returns null.
 */
package com.os.player.ui.screens.movies

object NullContentType : Function1<Any?, Nothing?> {
    override fun invoke(p1: Any?): Nothing? = null
}
