/*
 * A content-type function that returns null for every item, shared through INSTANCE.
 */
package com.os.player.ui.screens.series

class NullContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null

    companion object {
        @JvmField
        val INSTANCE = NullContentType()
    }
}
