/*
 * Zero-argument action that passes its stored chapter index and time to the selection listener.
 */
package com.os.player.player

internal class ChapterSelectCallback(private val onChapterSelected: (Int, Long) -> Unit, private val index: Int, private val timeMs: Long) : Function0<Unit> {
    override fun invoke() {
        onChapterSelected(index, timeMs)
    }
}
