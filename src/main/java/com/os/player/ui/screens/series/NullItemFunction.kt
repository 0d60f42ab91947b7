/*
 * Function object that ignores its argument and always returns null.
 */
package com.os.player.ui.screens.series

private object NullItemFunction : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
