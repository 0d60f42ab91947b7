/*
 * Single shared function that returns null for any argument.
 */
package com.os.player.player

import kotlin.jvm.internal.Lambda

object SpeedItemNoContentType : Lambda<Any?>(1), Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        return null
    }
}
