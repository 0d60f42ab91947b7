package com.os.player.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.internal.Lambda

class ChapterItemContent(private val items: List<Pair<String, Long>>, private val currentPosition: Long, private val chapters: List<Pair<String, Long>>, private val onChapterSelected: (Int, Long) -> Unit) : Lambda<Any?>(4), Function4<Any?, Any?, Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?, ): Any? {
        invoke(p1 as LazyItemScope, (p2 as Number).toInt(), p3 as Composer, (p4 as Number).toInt())
        return Unit
    }

    fun invoke(p1: LazyItemScope, p2: Int, p3: Composer, p4: Int, ) {
        var index = p2
        var changed = p4
        var composer = p3
        sourceInformation(composer, "C183@8439L26:LazyDsl.kt#428nma")
        // Change flags: bits 0x0e track the item scope, bits 0x70 the index
        if ((changed and 0xe) == 0) {
            changed = changed or (if (composer.changed(p1)) 4 else 2)
        }
        if ((changed and 0x70) == 0) {
            changed = changed or (if (composer.changed(index)) 32 else 16)
        }
        // If the masked flags equal 146, neither scope nor index changed. When the composer also
        // allows skipping, the whole row is skipped.
        if ((changed and 0x2db) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-1091073711, changed, -1, "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:183)")
            }
            val item = items.get(index)
            composer.startReplaceableGroup(704221392)
            val title = item.first
            val time = item.second
            var indexChanged = true
            // A chapter is active from its start until the next chapter starts
            val isActive = if (currentPosition >= time) {
                // Matches by start time, so chapters that share a time resolve to the first one.
                val chapterIndex = chapters.indexOfFirst { it.second == time }
                // Example: chapters at 0, 60000 and 120000 with position 90000 make the 60000 row
                // active, because 90000 < 120000. The last chapter stays active to the end.
                chapterIndex == chapters.lastIndex || currentPosition < chapters.get(chapterIndex + 1).second
            } else {
                false
            }
            // A chapter starting at 0 shows no time, which leaves a trailing space in the label.
            val formattedTime = if (time > 0L) "(${formatTime(time)})" else ""
            val label = "$title $formattedTime"
            composer.startReplaceableGroup(22730937)
            val callbackChanged = composer.changed(onChapterSelected)
            // indexChanged stays true only if the flags mark the index as changed, or if the flags
            // are unknown and composer.changed(index) reports a change.
            if ((((changed and 0x70) xor 0x30) <= 32 || !composer.changed(index)) && (changed and 0x30) != 32) {
                indexChanged = false
            }
            val timeChanged = composer.changed(time)
            var rememberedValue = composer.rememberedValue()
            // The callback is rebuilt on first composition or when the listener, index or time
            // changes. Otherwise the remembered instance is reused, so SettingsOptionItem gets a
            // stable lambda.
            if (callbackChanged or indexChanged or timeChanged || rememberedValue == Composer.Companion.Empty) {
                rememberedValue = ChapterSelectCallback(onChapterSelected, index, time)
                composer.updateRememberedValue(rememberedValue)
            }
            val action = rememberedValue as Function0<Unit>
            composer.endReplaceableGroup()
            SettingsOptionItem(label, isActive, action, composer, 0)
            composer.endReplaceableGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
