package com.os.player.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class ChapterItemContent(private val items: List<Pair<String, Long>>, private val currentPosition: Long, private val chapters: List<Pair<String, Long>>, private val onChapterSelected: (Int, Long) -> Unit) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items.get(index)
        val title = item.first
        val time = item.second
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
        // The callback is rebuilt only when the listener, index or time changes, so
        // SettingsOptionItem gets a stable lambda.
        val action = remember(onChapterSelected, index, time) { ChapterSelectCallback(onChapterSelected, index, time) }
        SettingsOptionItem(label, isActive, action)
    }
}
