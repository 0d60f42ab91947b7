package com.os.player.ui.screens.movies

import androidx.compose.runtime.MutableState
import com.os.player.data.models.TmdbVideo

/**
 * Selecting this video makes its key the current value of youtubeKeyState.
 */
internal class VideoClickAction(private val video: TmdbVideo, private val youtubeKeyState: MutableState<String?>) : Function0<Unit> {
    override operator fun invoke() {
        youtubeKeyState.value = video.key
    }
}
