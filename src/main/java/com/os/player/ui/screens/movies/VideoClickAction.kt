package com.os.player.ui.screens.movies

import androidx.compose.runtime.MutableState
import com.os.player.data.models.TmdbVideo

/**
 * Selecting this video makes its key the current value of ytConfirmState.
 */
internal class VideoClickAction(private val video: TmdbVideo, private val ytConfirmState: MutableState<String?>) : Function0<Unit> {
    override operator fun invoke() {
        ytConfirmState.value = video.key
    }
}
