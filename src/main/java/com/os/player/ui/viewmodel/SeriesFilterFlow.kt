/*
 * Combines seven flows into a filtered and sorted series list, recomputed whenever any input
 * emits. Values are read by position, so the array order must be: series, category, search text,
 * sort order, shown category ids, new limit, recent limit. Category selection and search run
 * before sorting.
 */
package com.os.player.ui.viewmodel

import com.os.player.data.models.Series
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine

class SeriesFilterFlow(
    private val flows: Array<Flow<Any?>>
) : Flow<List<Series>> {
    override suspend fun collect(collector: FlowCollector<List<Series>>) {
        // combine emits only after every flow has emitted once. An element of the wrong type fails
        // its cast.
        combine(*flows) { args ->
            val series = args[0] as List<Series>
            val category = args[1] as String?
            val search = args[2] as String
            val sort = args[3] as VodsSortOrder
            val validCatIds = args[4] as Set<String?>
            val newLimit = args[5] as Int
            val recentLimit = args[6] as Int
            
            // Drop hidden series unless their category is in the shown set
            var result = series.filter { !it.isHidden || it.categoryId in validCatIds }
            
            if (category != null) {
                // The keys new, fav and recent select by added date, favourite flag or watch time.
                // Any other value is treated as a category id.
                result = when (category) {
                    "new" -> result.sortedByDescending { it.added }.take(newLimit)
                    "fav" -> result.filter { it.isFavorite }
                    "recent" -> result
                        .filter { it.lastWatchedAt != null }
                        .sortedByDescending { it.lastWatchedAt }
                        .take(recentLimit)
                    else -> {
                        val trimmedCat = category.trim()
                        result.filter { series ->
                            val sCats = series.categoryId
                            // categoryId may be a comma-separated list, so a series matches if the
                            // whole trimmed value or any trimmed part equals the category. For
                            // example, "3, 7" matches "7", and a null id never matches.
                            sCats?.trim() == trimmedCat || (sCats?.split(",")?.any { it.trim() == trimmedCat } == true)
                        }
                    }
                }
            }

            if (search.isNotEmpty()) {
                result = result.filter { it.name?.contains(search, ignoreCase = true) == true }
            }

            result = when (sort) {
                VodsSortOrder.DEFAULT -> {
                    // new and recent already have their date order, so the default sort keeps that
                    // order.
                    if (category == "recent" || category == "new") result
                    else result.sortedWith(SeriesDefaultComparator())
                }
                VodsSortOrder.RECENT -> result.sortedByDescending { it.added }
                VodsSortOrder.RATING -> result.sortedWith(SeriesRatingComparator())
                VodsSortOrder.NAME_AZ -> result.sortedBy { it.name?.lowercase() ?: "" }
                VodsSortOrder.NAME_ZA -> result.sortedWith(SeriesNameDescComparator())
            }

            result
        }.collect { collector.emit(it) }
    }
}
