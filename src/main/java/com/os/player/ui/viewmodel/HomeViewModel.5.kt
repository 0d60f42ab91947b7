package com.os.player.ui.viewmodel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.os.player.data.local.AppDatabase
import com.os.player.data.local.CategoryDao
import com.os.player.data.local.ChannelDao
import com.os.player.data.local.MovieDao
import com.os.player.data.local.SeriesDao
import com.os.player.data.local.SessionManager
import com.os.player.data.models.Category
import com.os.player.data.models.Channel
import com.os.player.data.models.Movie
import com.os.player.data.models.Series
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class HomeViewModel(application: Application) : ViewModel() {

    private val categoryDao: CategoryDao = AppDatabase.getDatabase(application).categoryDao()
    private val channelDao: ChannelDao = AppDatabase.getDatabase(application).channelDao()
    private val movieDao: MovieDao = AppDatabase.getDatabase(application).movieDao()
    private val seriesDao: SeriesDao = AppDatabase.getDatabase(application).seriesDao()
    private val sessionManager = SessionManager(application)

    /**
     * Lazily starts collecting on the first subscriber and keeps going until viewModelScope is
     * cancelled; 0L shows until a stored value arrives.
     */
    val lastUpdateLive: StateFlow<Long> = sessionManager.lastUpdateLive.stateIn(viewModelScope, SharingStarted.Lazily, 0L)
    val lastUpdateVod: StateFlow<Long> = sessionManager.lastUpdateVod.stateIn(viewModelScope, SharingStarted.Lazily, 0L)
    val lastUpdateSeries: StateFlow<Long> = sessionManager.lastUpdateSeries.stateIn(viewModelScope, SharingStarted.Lazily, 0L)
    val parentalPin: StateFlow<String> = sessionManager.parentalPin.stateIn(viewModelScope, SharingStarted.Lazily, "")
    /**
     * Reads as protected until the stored setting first arrives.
     */
    val parentalEditProtected: StateFlow<Boolean> = sessionManager.parentalEditProtected.stateIn(viewModelScope, SharingStarted.Lazily, true)
    val uiMode: StateFlow<Int> = sessionManager.uiMode.stateIn(viewModelScope, SharingStarted.Lazily, 0)

    // Stored weather data is a "temp|city|condition|date" string
    val weatherInfo: StateFlow<WeatherInfo?> = sessionManager.weatherData.map { weather ->
        if (!weather.isNullOrEmpty()) {
            val parts = weather.split("|")
            // Fields past the fourth are ignored and fewer than four give null, so
            // "21|Paris|Sunny|Mon" fills all four, while a "|" inside a field shifts every later
            // value.
            if (parts.size >= 4) {
                WeatherInfo(
                    temp = parts[0],
                    city = parts[1],
                    condition = parts[2],
                    date = parts[3]
                )
            } else null
        } else null
    }.stateIn(viewModelScope, SharingStarted.Lazily, null)

    fun updateLocalCategories(categories: List<Category>) {
        // Runs without returning a result, and a write still pending when the ViewModel is cleared
        // is cancelled.
        viewModelScope.launch {
            categoryDao.updateCategories(categories)
        }
    }

    fun updateLocalChannels(channels: List<Channel>) {
        viewModelScope.launch {
            channelDao.updateChannels(channels)
        }
    }

    fun updateLocalMovies(movies: List<Movie>) {
        viewModelScope.launch {
            movieDao.insertMovies(movies)
        }
    }

    fun updateLocalSeries(series: List<Series>) {
        viewModelScope.launch {
            seriesDao.insertSeries(series)
        }
    }

    private fun observeSortOrder() {
        viewModelScope.launch {
            // Every new preference replaces only sortOrder; update retries on a concurrent change,
            // so other fields are kept.
            sessionManager.preferredSortOrder.collect { sortOrder ->
                _uiState.update { it.copy(sortOrder = sortOrder) }
            }
        }
    }

    /**
     * Each type gets its own coroutine because collect never returns while its flow stays open; a
     * single coroutine would block after "LIVE".
     */
    private fun observeCategories() {
        viewModelScope.launch {
            categoryDao.getCategoriesByType("LIVE").collect { categories ->
                _uiState.update { it.copy(liveCategories = categories) }
            }
        }
        viewModelScope.launch {
            categoryDao.getCategoriesByType("VOD").collect { categories ->
                _uiState.update { it.copy(movieCategories = categories) }
            }
        }
        viewModelScope.launch {
            categoryDao.getCategoriesByType("SERIES").collect { categories ->
                _uiState.update { it.copy(seriesCategories = categories) }
            }
        }
    }

}
