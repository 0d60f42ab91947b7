/*
 * Packages everything the movie grid needs into one object that can be called with two arguments,
 * so it can be handed on wherever a two-argument function is expected. Each constructor value is
 * stored unchanged. On every invoke, these values and the two call arguments are passed to
 * movieGridContent, and its result is returned.
 */
package com.os.player.ui.screens.movies

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester

/**
 * The lists and sets are kept as the same references the caller gave. Nothing here checks them or
 * copies them.
 */
class MovieGridContent(
    val movies: List<Any?>,
    val categories: List<Any?>,
    val searchQuery: String,
    val gridSpacing: Float,
    val searchFocusRequester: FocusRequester,
    val onSearchChange: Function1<*, *>,
    val isEditMode: Boolean,
    val editMode: VodEditSubMode,
    val selectedItems: List<Any?>,
    val selectedIds: Set<Any?>,
    val expandedIds: Set<Any?>,
    val hiddenIds: Set<Any?>,
    val columns: Int,
    val onMovieClick: Function1<*, *>,
    val onMovieLongClick: Function1<*, *>,
    val onCategoryClick: Function1<*, *>,
    val onLeftEdgeClick: Function1<*, *>,
    val onRetry: Function1<*, *>,
    val onScrollEnd: Function1<*, *>,
    val listState: LazyListState,
    val modifier: Modifier,
    val focusedIndex: Int,
    val rowCount: Int,
    val pageSize: Int,
    val padding: Int
) : Function2<Any?, Any?, Any?> {
    /**
     * Fields are forwarded by position, so their order must match the parameters of
     * movieGridContent.
     */
    override fun invoke(p1: Any?, p2: Any?): Any {
        // p1 must be a Composer and p2 an Int. Any other value, including null, makes a cast throw
        // before movieGridContent runs.
        return movieGridContent(
            movies,
            categories,
            searchQuery,
            gridSpacing,
            searchFocusRequester,
            onSearchChange,
            isEditMode,
            editMode,
            selectedItems,
            selectedIds,
            expandedIds,
            hiddenIds,
            columns,
            onMovieClick,
            onMovieLongClick,
            onCategoryClick,
            onLeftEdgeClick,
            onRetry,
            onScrollEnd,
            listState,
            modifier,
            focusedIndex,
            rowCount,
            pageSize,
            padding,
            p1 as Composer,
            p2 as Int
        )
    }
}
