package com.os.player.ui.screens.search

import androidx.compose.runtime.MutableState

import com.os.player.data.models.Movie

internal class MovieClickAction(
    private val item: Any,
    private val clickedMovie: MutableState<Movie?>,
) : () -> Unit {
    override fun invoke() {
        // The cast throws ClassCastException if item is not a Movie.
        clickedMovie.value = (item as Movie)
    }
}
