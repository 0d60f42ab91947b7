/*
 * Checks that SettingsViewModel's changes reach HomeViewModel and storage: list limit, layout,
 * scaling, TMDB language and switch, and cache clearing. It then checks the update search, the
 * download and the hand-off to the installer. Both view models come from the same test activity.
 */
package com.os.player.ui.viewmodel

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import com.os.player.R
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsViewModelTest : ViewModelTest() {
    @Test
    fun settingsReachTheHomeScreen() {
        val home = syncedHome()
        val settings = viewModel<SettingsViewModel>()
        settings.saveRecentlyAddedLimit(3)
        home.fetchVodStreams("new")
        // A limit of 3 keeps the first three of the recently-added order.
        until { home.currentVodStreams.value.map { it.streamId } == listOf(1008, 1007, 1005) }
        settings.setUiMode(1)
        until { home.uiMode.value == 1 }
        settings.setScalingFactor(1.2f)
        until { runBlocking { session.scalingFactor.first() } == 1.2f }

        settings.setTmdbDataLanguage("en")
        until { home.userTmdbDataLanguage == "en" }
        home.fetchVodInfo("1001")
        assertEquals("The Last Wagon", await { home.currentTmdbMovie.value }.title)
        settings.setTmdbEnabled(false)
        until { !home.tmdbUserEnabled }
        home.fetchVodInfo("1002")
        // Waiting for the panel's VOD info shows the fetch has finished, so the null TMDB movie
        // means TMDB was skipped, not that it is still loading.
        await { home.selectedVodInfo.value }
        assertNull(home.currentTmdbMovie.value)

        home.toggleChannelFavorite(101, true)
        home.fetchLiveStreams("fav")
        until { home.currentLiveStreams.value.size == 1 }
        var cleared = false
        // Only the fourth flag is set, and the favourite channel list empties; the callback marks
        // that clearing has finished.
        settings.clearSelectedCaches(false, false, false, true, false, false) { cleared = true }
        until { cleared && home.currentLiveStreams.value.isEmpty() }
    }

    @Test
    fun findsTheUpdateAndHandsItToTheInstaller() {
        val settings = viewModel<SettingsViewModel>()
        settings.checkForUpdates()
        val apk = await { settings.latestApkInfo.value }
        assertEquals("Yeni versiyon (v1.2.0) mevcut!", settings.updateMessage.value)

        val installer = ComponentName("installer", "Install")
        shadowOf(context.packageManager).addActivityIfNotPresent(installer)
        shadowOf(context.packageManager).addIntentFilterForActivity(installer,
            IntentFilter(Intent.ACTION_VIEW, "application/vnd.android.package-archive"))
        settings.downloadAndInstall(apk.downloadUrl!!)
        until { settings.updateMessage.value == context.getString(R.string.update_installing) }
        val intent = shadowOf(context as Application).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", intent.type)
        val downloaded = File(context.getExternalFilesDir(null), "os_player_update.apk")
        // The file saved in the external files folder must match the served fixture byte for byte.
        assertArrayEquals(File("stubs/data/files/os-player-1.2.0.apk").readBytes(), downloaded.readBytes())
    }
}
