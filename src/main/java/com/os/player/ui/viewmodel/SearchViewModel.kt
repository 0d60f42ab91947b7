/*
 * Holds a search query and a selected tab as state flows, and turns each query change into three
 * repository searches for channels, movies and series. The UI pushes input through
 * onSearchQueryChange and onTabSelected. Every result flow derives only from the query, so the tab
 * never decides which searches run. Each result flow switches to the latest query's repository
 * flow and yields an empty list for queries shorter than two characters. It stays active for five
 * seconds after its last collector leaves, and then its upstream is stopped.
 */
package com.os.player.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.os.player.data.models.Channel
import com.os.player.data.models.Movie
import com.os.player.data.models.Series
import com.os.player.data.repository.HomeRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn

@HiltViewModel
class SearchViewModel @Inject constructor(
    private val repository: HomeRepository
) : ViewModel() {

    /**
     * Starts empty, so all three result flows begin with empty lists and make no repository call.
     */
    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery

    /**
     * Defaults to the live TV tab until onTabSelected replaces it.
     */
    private val _selectedTab = MutableStateFlow(SearchTab.LIVE_TV)
    val selectedTab: StateFlow<SearchTab> = _selectedTab

    fun onSearchQueryChange(newQuery: String) {
        _searchQuery.value = newQuery
    }

    fun onTabSelected(tab: SearchTab) {
        _selectedTab.value = tab
    }

    // Kanal aramasını HomeRepository'den sorgula (2 karakterden kısa sorguda boş liste)
    @OptIn(ExperimentalCoroutinesApi::class)
    val channelResults: StateFlow<List<Channel>> = _searchQuery.flatMapLatest { query ->
        if (query.length < 2) flowOf(emptyList()) else repository.searchChannels(query)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Film aramasını HomeRepository'den sorgula
    @OptIn(ExperimentalCoroutinesApi::class)
    val movieResults: StateFlow<List<Movie>> = _searchQuery.flatMapLatest { query ->
        if (query.length < 2) flowOf(emptyList()) else repository.searchMovies(query)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Dizi aramasını HomeRepository'den sorgula
    @OptIn(ExperimentalCoroutinesApi::class)
    val seriesResults: StateFlow<List<Series>> = _searchQuery.flatMapLatest { query ->
        if (query.length < 2) flowOf(emptyList()) else repository.searchSeries(query)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
}
