/*
 * When invoked, stores the original-size TMDB image URL built from img's file path in
 * backdropState, replacing any previous value.
 */
package com.os.player.ui.screens.movies

import androidx.compose.runtime.MutableState
import com.os.player.data.models.TmdbImage

private class BackdropClickAction(private val img: TmdbImage, private val backdropState: MutableState<String?>) : Function0<Unit> {
    override operator fun invoke() = { backdropState.value = "https://image.tmdb.org/t/p/original${img.filePath}" }()
}
