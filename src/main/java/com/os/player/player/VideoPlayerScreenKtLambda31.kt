package com.os.player.player

import androidx.compose.runtime.Composer

/**
 * Holds every argument of one videoPlayerLambda31 call so it can run later with only the composer
 * and change flags.
 */
class VideoPlayerScreenKtLambda31(private val title: String, private val subtitle: String, private val description: String, private val label: String, private val isEnabled: Boolean, private val durationMs: Long, private val chapters: List<Pair<String, Long>>, private val onSelect: (Int?) -> Unit, private val onAction: (Int, Long) -> Unit, private val onCancel: () -> Unit, private val onConfirm: () -> Unit, private val onDismiss: () -> Unit, private val changed0: Int, private val changed1: Int, private val changed2: Int) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // p1 must be a Composer and p2 an Int, or the cast throws ClassCastException.
        return videoPlayerLambda31(title, subtitle, description, label, isEnabled, durationMs, chapters, onSelect, onAction, onCancel, onConfirm, onDismiss, changed0, changed1, changed2, p1 as Composer, p2 as Int)
    }
}
