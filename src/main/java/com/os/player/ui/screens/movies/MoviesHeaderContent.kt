/*
 * Bundles the settings and callbacks for the movies header into a two-argument function object.
 * Each invoke passes the 18 stored values, in constructor order, followed by the two call
 * arguments, to moviesHeaderContent and returns its result.
 */
package com.os.player.ui.screens.movies

import androidx.compose.runtime.Composer

class MoviesHeaderContent(
    val query: String,
    val cardWidth: Float,
    val mode: VodEditSubMode,
    val isEditMode: Boolean,
    val showCategories: Boolean,
    val showHeader: Boolean,
    val isRefreshing: Boolean,
    val isSearching: Boolean,
    val index: Int,
    val onBack: Function0<*>,
    val onSearch: Function0<*>,
    val onFilter: Function0<*>,
    val onSortChange: Function0<*>,
    val onRefresh: Function0<*>,
    val onEditToggle: Function0<*>,
    val onDismiss: Function0<*>,
    val columnCount: Int,
    val selectedCount: Int
) : Function2<Any?, Any?, Any?> {
    /**
     * p1 must be a Composer and p2 an Int, or a cast throws. The stored callbacks are only passed
     * on here and are never called.
     */
    override fun invoke(p1: Any?, p2: Any?): Any {
        // Arguments are matched by position. Swapping two Function0 or Boolean fields would still
        // compile but would wire up the wrong callback or flag.
        return moviesHeaderContent(
            query,
            cardWidth,
            mode,
            isEditMode,
            showCategories,
            showHeader,
            isRefreshing,
            isSearching,
            index,
            onBack,
            onSearch,
            onFilter,
            onSortChange,
            onRefresh,
            onEditToggle,
            onDismiss,
            columnCount,
            selectedCount,
            p1 as Composer,
            p2 as Int
        )
    }
}
