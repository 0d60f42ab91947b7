/*
 * Tests HomeViewModel against StubServer's catalogue, starting from empty storage through
 * ViewModelTest's helpers. It covers opening and section syncs, browsing by category, search and
 * sort, favourites and progress, account switching and removal, panel config, notifications and
 * weather, category locks and edits, and TMDB lookups. Most tests start from syncedHome, so the
 * opening full sync has finished before the first check. Results arrive asynchronously, so each
 * expectation is polled with until or await, and both of these also run the main looper. The
 * extension helpers reduce the current lists to ids in order, so each comparison checks sorting as
 * well as membership.
 */
package com.os.player.ui.viewmodel

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.lifecycle.viewModelScope
import com.os.player.data.models.Account
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class HomeViewModelTest : ViewModelTest() {
    private fun HomeViewModel.live() = currentLiveStreams.value.map { it.streamId }
    private fun HomeViewModel.movies() = currentVodStreams.value.map { it.streamId }
    private fun HomeViewModel.series() = currentSeries.value.map { it.seriesId }

    @Test
    fun opensWithAFullSyncThenSyncsWholeAndBySection() {
        val vm = syncedHome()
        assertEquals(3, vm.liveCategories.value.size)
        // The opening sync's series stamp; takeIf turns 0 into null, so await keeps polling until
        // a sync has written it.
        val opened = await { vm.lastUpdateSeries.value.takeIf { it > 0 } }

        vm.fullSync()
        // COMPLETED must be seen first, then the state settles back to IDLE with a newer movie
        // stamp.
        until { vm.syncState.value == HomeViewModel.SyncState.COMPLETED }
        until { vm.syncState.value == HomeViewModel.SyncState.IDLE && vm.lastUpdateVod.value > opened }
        val full = vm.lastUpdateVod.value

        vm.syncLiveOnly()
        until { vm.lastUpdateLive.value > full }
        // A live-only sync moves only the live stamp; the series stamp still equals the full
        // sync's movie stamp, so the full sync wrote both with one value.
        assertEquals(full, vm.lastUpdateSeries.value)
    }

    @Test
    fun opensWithinADayAndLoadsEachSectionOnDemand() {
        logIn()
        // A current update stamp marks the catalogue as recently synced, and the test then expects
        // the view model to open without loading the lists.
        runBlocking { session.saveUpdateTimestamp(System.currentTimeMillis()) }
        val vm = viewModel<HomeViewModel>()
        // Only the user's line is refreshed; the catalogue waits for its screen.
        until { vm.userInfo.value?.expDate != null }
        assertTrue(vm.allLiveStreams.value.isEmpty())

        vm.syncLiveOnDemand()
        vm.syncVodOnDemand()
        vm.fetchSeriesCategories()
        // Each section loads on its own call: 8 channels, 8 movies and 5 series from the data.
        until { vm.allLiveStreams.value.size == 8 && vm.allVodStreams.value.size == 8 && vm.allSeriesItems.value.size == 5 }
        assertEquals(2, vm.seriesCategories.value.size)
    }

    @Test
    fun browsesListsByCategorySearchAndSort() {
        val vm = syncedHome()
        until { vm.live() == listOf(101, 102, 103, 201, 202, 301, 302, 303) }
        vm.fetchLiveStreams("2")
        until { vm.live() == listOf(201, 202) }
        // Null restores every category before the search, which then matches channels across
        // categories.
        vm.fetchLiveStreams(null)
        vm.setLiveSearchQuery("kanal")
        until { vm.live() == listOf(101, 302) }

        vm.fetchVodStreams("new")
        until { vm.movies() == listOf(1008, 1007, 1005, 1004, 1002, 1001, 1003, 1006) }
        vm.fetchVodStreams("10")
        // Sorting applies within category "10": by rating the order is 1001, 1002, 1008, and by
        // name the same three come as 1008, 1002, 1001.
        vm.setVodSortOrder(VodsSortOrder.RATING)
        until { vm.movies() == listOf(1001, 1002, 1008) }
        vm.setVodSortOrder(VodsSortOrder.NAME_AZ)
        until { vm.movies() == listOf(1008, 1002, 1001) }

        // One sort order serves every section.
        vm.fetchSeries("21")
        until { vm.series() == listOf(5005, 5004) }
        vm.setSeriesSearchQuery("yol")
        until { vm.series() == listOf(5004) }
    }

    @Test
    fun keepsFavouritesLastWatchedAndProgress() {
        val vm = syncedHome()
        vm.toggleChannelFavorite(201, true)
        vm.updateChannelLastWatched(102)
        vm.toggleMovieFavorite(1003, true)
        vm.updateMovieProgress(1002, 60_000)
        vm.toggleSeriesFavorite(5002, true)
        // Progress on an episode of series 5001 is what puts that series on the recent list.
        vm.saveEpisodeProgress("50012", 5001, null, 1, 90_000)

        vm.fetchLiveStreams("fav")
        until { vm.live() == listOf(201) }
        vm.fetchLiveStreams("recent")
        until { vm.live() == listOf(102) }
        vm.fetchVodStreams("fav")
        until { vm.movies() == listOf(1003) }
        vm.fetchVodStreams("recent")
        until { vm.movies() == listOf(1002) }
        // The recent entry carries the saved position in milliseconds.
        assertEquals(60_000L, vm.currentVodStreams.value[0].lastPosition)
        vm.fetchSeries("fav")
        until { vm.series() == listOf(5002) }
        vm.fetchSeries("recent")
        until { vm.series() == listOf(5001) }

        assertEquals(90_000L, runBlocking { vm.getEpisodeProgress("50012") })
        assertEquals("50012", runBlocking { vm.getLastWatchedEpisode(5001) }?.episodeId)
        assertEquals(setOf("50012"), runBlocking { vm.observeEpisodeProgressForSeries(5001).first() }.keys)
    }

    @Test
    fun switchesRemovesAndFetchesAccounts() {
        val vm = syncedHome()
        fun switch(user: String, pass: String) =
            runBlocking { vm.switchAccountValidated(Account(user, user, pass, server.baseUrl)) }
        assertEquals(AccountSwitchResult.InvalidCredentials, switch("ayse", "yanlis"))
        assertEquals(AccountSwitchResult.SubscriptionExpired, switch("eski", "eski123"))
        assertEquals(AccountSwitchResult.Success, switch("ayse", "ayse123"))
        until { vm.userInfo.value?.username == "ayse" && vm.activeAccountName.value == "ayse" }
        // A successful switch reloads the catalogue for the new account.
        until { vm.allSeriesItems.value.size == 5 && !vm.isSyncing.value }

        // Removing the active account switches to the next one; removing the last ends the session.
        vm.removeAccount("ayse", "ayse", server.baseUrl)
        // Removing the active account runs a sync onto the next one, seen through COMPLETED and
        // then IDLE.
        until { vm.syncState.value == HomeViewModel.SyncState.COMPLETED }
        until { vm.syncState.value == HomeViewModel.SyncState.IDLE }
        assertEquals("ahmet", vm.userInfo.value?.username)
        var loggedOut = false
        // The collector starts before the removal, so the event is not emitted while nobody is
        // collecting; first() ends it after one event.
        vm.viewModelScope.launch { vm.logoutEvent.first(); loggedOut = true }
        vm.removeAccount("ahmet", "Ahmet", server.baseUrl)
        until { loggedOut }
        assertNull(runBlocking { session.userInfo.first() })

        // The panel's licence check refuses this device its accounts.
        vm.fetchRemoteAccounts()
        until { vm.accountSyncMessage.value == "✗ Panelde hesap bulunamadı veya cihaz pasif." }
    }

    @Test
    fun refreshesPanelConfigAnnouncementsAndWeather() {
        // The active network is given validated internet capabilities before the view model is
        // built.
        val cm = context.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        val vm = syncedHome()
        assertEquals("stub-tmdb-key-0001", runBlocking { session.tmdbApiKey.first() })
        // Three announcements arrive unread; marking them seen stores every notification id and
        // brings the count to 0.
        until { vm.unreadCount.value == 3 }
        assertEquals("Bakım Çalışması", vm.notifications.value[0].title)
        vm.markNotificationsAsSeen()
        until { vm.unreadCount.value == 0 }
        assertEquals(vm.notifications.value.map { it.id }.toSet(), runBlocking { session.seenNotificationIds.first() })

        val weather = await { vm.weatherInfo.value?.takeIf { it.city == "ANKARA" } }
        // The weather follows the geolocation data's city, and its icon URL is expected under the
        // server's base URL.
        assertEquals(HomeViewModel.WeatherInfo("14", "ANKARA", server.baseUrl + "images/weather-sun.png"), weather)
    }

    @Test
    fun unlocksLockedCategoriesForTheSessionAndStoresCategoryEdits() {
        val vm = syncedHome()
        // A collector is started so that parentalPin's value stays current; with empty settings it
        // reads "0000".
        vm.viewModelScope.launch { vm.parentalPin.collect {} }
        assertEquals("0000", await { vm.parentalPin.value })

        val (national, sport, nature) = vm.liveCategories.value.sortedBy { it.categoryId }
        // Category 1 gets order 2, category 2 is locked, and category 3 is hidden with order 1, so
        // only category 1's channels 101–103 stay listed.
        vm.updateLocalCategories(listOf(national.copy(sortOrder = 2), sport.copy(isLocked = true), nature.copy(isHidden = true, sortOrder = 1)))
        until { vm.live() == listOf(101, 102, 103) }
        // Category 2 keeps its own order, which must sort below category 3's 1, giving "2", "3",
        // "1".
        assertEquals(listOf("2", "3", "1"), vm.liveCategories.value.sortedBy { it.sortOrder }.map { it.categoryId })

        // Unlocking adds category 2's channels for the session only, while hidden category 3 stays
        // out; resetting the unlocks removes them again.
        vm.unlockLiveCategory("2")
        until { vm.live() == listOf(101, 102, 103, 201, 202) }
        vm.resetLiveSessionUnlocks()
        until { vm.live() == listOf(101, 102, 103) }
        // Edit mode lists all 8 channels in spite of the lock and the hiding.
        vm.setLiveEditMode(true)
        until { vm.live().size == 8 }
        vm.setLiveEditMode(false)
        // Clearing both flags lists all 8 channels outside edit mode too.
        vm.updateLocalCategories(vm.liveCategories.value.map { it.copy(isHidden = false, isLocked = false) })
        until { vm.live().size == 8 }
    }

    @Test
    fun enrichesMoviesAndSeriesFromTmdb() {
        val vm = syncedHome()
        // The panel's language "tr-TR" is used for TMDB, so the titles come back in Turkish.
        until { vm.panelTmdbLanguage == "tr-TR" }
        vm.fetchVodInfo("1001")
        assertEquals("Son Vagon", await { vm.currentTmdbMovie.value }.title)
        assertEquals(server.baseUrl + "tmdb/t/p/original/logo-yellow.png", await { vm.currentVodLogo.value })
        // No TMDB id from the panel: found by its IMDb id.
        vm.fetchVodInfo("1003")
        until { vm.currentTmdbMovie.value?.id == 900103 }

        vm.fetchSeriesInfo(5001)
        assertEquals("Rüzgarlı Tepe", await { vm.currentTmdbTv.value }.name)
        // Season 1 comes with the series; season 2 must be asked for by the TV id.
        assertEquals(1, await { vm.currentTmdbSeason.value }.get("season_number").asInt)
        vm.fetchTmdbSeasonDetails("700501", 2)
        until { vm.currentTmdbSeason.value?.get("season_number")?.asInt == 2 }

        // A release-style file name is resolved to the TMDB title through search.
        vm.fetchCleanName("Son.Vagon.2022.1080p.Türkçe")
        assertEquals("Son Vagon", await { vm.resolvedCleanNames.value["Son.Vagon.2022.1080p.Türkçe"] })
    }
}
