/*
 * Turns the latest values of the seven combined flows into one movie list and emits it. Slots are
 * cast by position, so their order must match the flows given to VodStreamsCombineFlow. The steps
 * run in order: hidden filter, category filter, name search, then sort.
 */
package com.os.player.ui.viewmodel

import com.os.player.data.models.Movie
import kotlinx.coroutines.flow.FlowCollector

internal class VodStreamsCombineTransform : suspend (FlowCollector<List<Movie>>, Array<Any?>) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(collector: FlowCollector<List<Movie>>, values: Array<Any?>) {
        val allMovies = values[0] as List<Movie>
        val categoryId = values[1] as String?
        val query = values[2] as String
        val sortOrder = values[3] as VodsSortOrder
        val validCatIds = values[4] as Set<String>
        val newLimit = values[5] as Int
        val recentLimit = values[6] as Int

        // A hidden movie stays only when its category is in validCatIds; unlike the channel
        // transform, there is no show-hidden switch here.
        var filtered = allMovies.filter { movie -> !movie.isHidden || movie.categoryId in validCatIds }

        if (categoryId != null) {
            // "new" and "recent" each sort with their own comparator and then cut to a limit, so
            // newLimit 20 over 500 movies keeps 20. Any other id matches the trimmed whole field
            // or one trimmed comma-separated entry.
            filtered = when (categoryId) {
                "new" -> filtered.sortedWith(VodNewComparator()).take(newLimit)
                "fav" -> filtered.filter { movie -> movie.isFavorite }
                "recent" -> filtered
                    .filter { movie -> movie.lastWatchedAt != null }
                    .sortedWith(VodRecentComparator())
                    .take(recentLimit)
                else -> filtered.filter { movie ->
                    // A movie may list several comma-separated categories
                    movie.categoryId?.trim() == categoryId.trim() ||
                        movie.categoryId?.split(",")?.any { it.trim() == categoryId.trim() } == true
                }
            }
        }

        if (query.isNotEmpty()) {
            filtered = filtered.filter { movie ->
                movie.name?.contains(query, true) == true
            }
        }

        filtered = when (sortOrder) {
            VodsSortOrder.DEFAULT ->
                if (categoryId != "recent" && categoryId != "new") {
                    filtered.sortedWith(VodDefaultComparator())
                } else {
                    filtered
                }
            VodsSortOrder.RECENT -> filtered.sortedWith(VodRecentOrderComparator())
            VodsSortOrder.RATING -> filtered.sortedWith(VodRatingComparator())
            VodsSortOrder.NAME_AZ -> filtered.sortedWith(VodNameAscComparator())
            VodsSortOrder.NAME_ZA -> filtered.sortedWith(VodNameDescComparator())
        }

        collector.emit(filtered)
    }
}
