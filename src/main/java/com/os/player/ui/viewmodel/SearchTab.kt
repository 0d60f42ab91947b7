/*
 * The three content kinds a search can be limited to.
 */
package com.os.player.ui.viewmodel

enum class SearchTab {
    LIVE_TV, MOVIES, SERIES
}
