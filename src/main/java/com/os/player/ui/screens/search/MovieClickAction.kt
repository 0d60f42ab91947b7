/*
 * Click callback that stores the tapped movie in a shared state for whoever observes it.
 */
package com.os.player.ui.screens.search

import androidx.compose.runtime.MutableState

import com.os.player.data.models.Movie

internal class MovieClickAction(
    private val movie: Movie,
    private val clickedMovie: MutableState<Movie?>,
) : () -> Unit {
    override fun invoke() {
        clickedMovie.value = movie
    }
}
