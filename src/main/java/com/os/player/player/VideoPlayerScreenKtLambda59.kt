package com.os.player.player

import androidx.compose.runtime.Composer

/**
 * Holds list data, selection bounds and callbacks. changed0 to changed2 go to videoPlayerLambda59
 * unchanged.
 */
class VideoPlayerScreenKtLambda59(private val title: String, private val chapters: List<Pair<String, Long>>, private val labels: List<String>, private val values: List<Number?>, private val selectedIndex: Int?, private val minIndex: Int?, private val maxIndex: Int?, private val speed: Float, private val onSelect: (Int, Boolean) -> Unit, private val onItemClick: (Int, Boolean) -> Unit, private val onItemLongClick: (Int?, Boolean) -> Unit, private val onDismiss: (Boolean) -> Unit, private val onBack: () -> Unit, private val changed0: Int, private val changed1: Int, private val changed2: Int) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // p1 must be a Composer and p2 an Int, or the cast throws.
        return videoPlayerLambda59(title, chapters, labels, values, selectedIndex, minIndex, maxIndex, speed, onSelect, onItemClick, onItemLongClick, onDismiss, onBack, changed0, changed1, changed2, p1 as Composer, p2 as Int)
    }
}
