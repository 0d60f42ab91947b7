package com.os.player.ui.screens.live_tv

/**
 * Gives every item the same null content type, whatever the argument, so all items share one
 * content type.
 */
object NullContentType : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
