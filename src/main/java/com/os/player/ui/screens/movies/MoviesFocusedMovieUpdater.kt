/*
 * Records this movie as the focused one when its element gains focus; losing focus leaves the
 * stored movie unchanged.
 */
package com.os.player.ui.screens.movies

import androidx.compose.runtime.MutableState
import com.os.player.data.models.Movie

class MoviesFocusedMovieUpdater(
    private val movie: Movie,
    private val focusedMovieState: MutableState<Movie?>
) : (Boolean) -> Unit {
    override fun invoke(focused: Boolean) {
        if (focused && focusedMovieState.value != movie) {
            focusedMovieState.value = movie
        }
    }
}
