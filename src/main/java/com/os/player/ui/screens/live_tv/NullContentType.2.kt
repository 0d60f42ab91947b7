package com.os.player.ui.screens.live_tv

/**
 * Every item reports null, so all items share one content type.
 */
@Suppress("UNUSED_PARAMETER")
internal object NullContentType : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
