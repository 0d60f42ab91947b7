package com.os.player.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.os.player.data.local.SessionManager
import com.os.player.data.repository.HomeRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class HomeViewModel @Inject constructor(
     private val homeRepository: HomeRepository,
     private val sessionManager: SessionManager
 ) : ViewModel() {
     
     private val _syncState = MutableStateFlow(SyncState.IDLE)

     private val _selectedLiveCategoryId = MutableStateFlow<String?>(null)
     private val _selectedVodCategoryId = MutableStateFlow<String?>(null)
     private val _selectedSeriesCategoryId = MutableStateFlow<String?>(null)

     // Search Queries
     private val _vodSearchQuery = MutableStateFlow("")

     private val _seriesSearchQuery = MutableStateFlow("")

     private val _liveSearchQuery = MutableStateFlow("")

     // Categories unlocked for the current session only (kept in memory)
     private val _sessionUnlockedVodCategoryIds = MutableStateFlow<Set<String>>(emptySet())
     private val _sessionUnlockedSeriesCategoryIds = MutableStateFlow<Set<String>>(emptySet())
     private val _sessionUnlockedLiveCategoryIds = MutableStateFlow<Set<String>>(emptySet())

     private val _error = MutableStateFlow<String?>(null)

     /**
      * Unlike setLiveCategory, this also clears the live search query.
      */
     fun fetchLiveStreams(categoryId: String?) {
         _selectedLiveCategoryId.value = categoryId
         _liveSearchQuery.value = ""
     }

     fun setLiveCategory(categoryId: String?) {
         _selectedLiveCategoryId.value = categoryId
     }

     fun fetchVodStreams(categoryId: String?) {
         _selectedVodCategoryId.value = categoryId
         _vodSearchQuery.value = ""
     }

     fun fetchSeries(categoryId: String?) {
         _selectedSeriesCategoryId.value = categoryId
         _seriesSearchQuery.value = ""
     }

     fun unlockVodCategory(categoryId: String) {
         // Adding an ID that is already in the set leaves the set unchanged.
         _sessionUnlockedVodCategoryIds.value += categoryId
     }

     fun unlockSeriesCategory(categoryId: String) {
         _sessionUnlockedSeriesCategoryIds.value += categoryId
     }

     fun unlockLiveCategory(categoryId: String) {
         _sessionUnlockedLiveCategoryIds.value += categoryId
     }

     fun resetVodSessionUnlocks() {
         _sessionUnlockedVodCategoryIds.value = emptySet()
     }

     fun resetSeriesSessionUnlocks() {
         _sessionUnlockedSeriesCategoryIds.value = emptySet()
     }

     fun resetLiveSessionUnlocks() {
         _sessionUnlockedLiveCategoryIds.value = emptySet()
     }

     fun setVodSearchQuery(query: String) {
         _vodSearchQuery.value = query
     }

     fun setVodSortOrder(order: VodsSortOrder) {
         viewModelScope.launch {
             // The VOD, series and live setters all call the same saveSortOrder, so one choice
             // applies to every section.
             sessionManager.saveSortOrder(order.ordinal)
         }
     }

     fun setSeriesSearchQuery(query: String) {
         _seriesSearchQuery.value = query
     }

     fun setSeriesSortOrder(order: VodsSortOrder) {
         viewModelScope.launch {
             sessionManager.saveSortOrder(order.ordinal)
         }
     }

     fun setLiveSearchQuery(query: String) {
         _liveSearchQuery.value = query
     }

     fun setLiveSortOrder(order: VodsSortOrder) {
         viewModelScope.launch {
             sessionManager.saveSortOrder(order.ordinal)
         }
     }

     fun syncLiveOnly() {
         viewModelScope.launch {
             try {
                 // Clears the previous failure message so a retry starts with no error shown.
                 _error.value = null
                 _syncState.value = SyncState.UPDATING_LIVE
                 _isLiveLoading.value = true
                 
                 // 1. Refresh Live Categories
                 homeRepository.syncCategories("get_live_categories")
                 
                 // 2. Refresh ALL Live Streams
                 homeRepository.syncLiveStreams().getOrThrow()
                 // The timestamp is recorded only after the stream sync succeeds; getOrThrow sends
                 // a failure to the catch block.
                 sessionManager.saveUpdateLiveTimestamp(System.currentTimeMillis())

                 _syncState.value = SyncState.COMPLETED
                 // COMPLETED stays visible for 1.5 seconds, then returns to IDLE.
                 delay(1500)
                 _syncState.value = SyncState.IDLE
             } catch (e: Exception) {
                 e.printStackTrace()
                 _syncState.value = SyncState.IDLE
                 _error.value = "Canlı TV Güncellenemedi"
             } finally {
                 // Runs on both success and failure, so loading never stays on.
                 _isLiveLoading.value = false
             }
         }
     }

     /**
      * This is declared below syncLiveOnly but is still set up during construction, before any
      * method can run.
      */
     private val _isLiveLoading = MutableStateFlow(false)

     enum class SyncState {
         IDLE, REFRESHING_CONFIG, UPDATING_LIVE, UPDATING_VOD, UPDATING_SERIES, COMPLETED, ERROR
     }

 }
 
 /**
  * Sort orders are saved by ordinal, so reordering or inserting entries changes the meaning of
  * values already stored.
  */
 enum class VodsSortOrder {
     TIME_NEWEST,
     TIME_OLDEST,
     TITLE_A_Z,
     TITLE_Z_A
 }
