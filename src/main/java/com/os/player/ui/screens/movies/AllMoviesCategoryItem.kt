/*
 * Shows the entry for all movies, selected and given the focus requester only while no category id
 * is chosen; a click reports null, which is what selects it.
 */
package com.os.player.ui.screens.movies

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource

import com.os.player.R
import com.os.player.data.models.Movie

@Composable
fun LazyItemScope.AllMoviesCategoryItem(
    allMovies: List<Movie>,
    selectedCategoryId: String?,
    scalingFactor: Float,
    focusRequester: FocusRequester,
    onCategoryClick: (String?) -> Unit
) {
    // The count is the size of the full list passed in, so 120 movies shows "120".
    VODCategoryItem(
        name = stringResource(R.string.all_movies),
        count = allMovies.size.toString(),
        isSelected = selectedCategoryId == null,
        sf = scalingFactor,
        focusRequester = if (selectedCategoryId == null) focusRequester else null,
        onClick = { onCategoryClick(null) }
    )
}
