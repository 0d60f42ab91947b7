/*
 * Saves edited category flags, then propagates changes in hidden-or-locked state to the items in
 * those categories. The previous state is read before updateCategories runs, because that call
 * overwrites it. Item hidden flags are changed only for categories whose state actually changed.
 */
package com.os.player.ui.viewmodel

import com.os.player.data.models.Category
import kotlinx.coroutines.flow.first

internal suspend fun HomeViewModel.applyLocalCategoryUpdate(categories: List<Category>) {
    // The whole batch takes the type of its first category. An empty list falls back to LIVE and
    // changes nothing.
    val type = categories.firstOrNull()?.categoryType ?: "LIVE"
    // Which categories were hidden or locked before this update
    val wasRestricted = categoryDao.getCategoriesByType(type).first()
        .associate { it.categoryId to (it.isHidden || it.isLocked) }
    categoryDao.updateCategories(categories)

    val toHide = mutableListOf<String>()
    val toShow = mutableListOf<String>()
    for (category in categories) {
        // A category missing from the snapshot counts as unrestricted, so restricting it puts it
        // in toHide.
        val before = wasRestricted[category.categoryId] ?: false
        val now = category.isHidden || category.isLocked
        if (now && !before) {
            toHide.add(category.categoryId)
        }
        if (!now && before) {
            toShow.add(category.categoryId)
        }
    }

    if (toHide.isNotEmpty()) {
        // Any type other than these three matches no branch, so item flags stay untouched.
        when (type) {
            "LIVE" -> channelDao.updateChannelHiddenStatusByCategory(toHide, true)
            "VOD" -> movieDao.updateMovieHiddenStatusByCategory(toHide, true)
            "SERIES" -> seriesDao.updateSeriesHiddenStatusByCategory(toHide, true)
        }
    }
    if (toShow.isNotEmpty()) {
        when (type) {
            "LIVE" -> channelDao.updateChannelHiddenStatusByCategory(toShow, false)
            "VOD" -> movieDao.updateMovieHiddenStatusByCategory(toShow, false)
            "SERIES" -> seriesDao.updateSeriesHiddenStatusByCategory(toShow, false)
        }
    }
}
