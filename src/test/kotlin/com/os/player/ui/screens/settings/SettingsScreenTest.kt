/*
 * Drives the settings screen of the launched app only through remote key presses, checking each
 * section's effect on HomeViewModel, SettingsViewModel, the stored session and the texts on
 * screen. Every test calls openSettings first, which signs in, launches, takes both view models
 * from the activity and brings up the grid; open then walks focus from one card to another and
 * selects it. The view models and storage finish their work asynchronously, so each step is
 * confirmed with until, awaitText or stored before the next key goes in. The key sequences follow
 * the screens' focus order, so a layout change means recounting the presses.
 */
package com.os.player.ui.screens.settings

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.view.KeyEvent.KEYCODE_BACK
import android.view.KeyEvent.KEYCODE_DPAD_CENTER
import android.view.KeyEvent.KEYCODE_DPAD_DOWN
import android.view.KeyEvent.KEYCODE_DPAD_LEFT
import android.view.KeyEvent.KEYCODE_DPAD_RIGHT
import android.view.KeyEvent.KEYCODE_DPAD_UP
import android.view.KeyEvent.KEYCODE_ENTER
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import com.os.player.LaunchedAppTest
import com.os.player.R
import com.os.player.ui.viewmodel.HomeViewModel
import com.os.player.ui.viewmodel.SettingsViewModel
import kotlin.math.abs
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The settings screen from the start: signed in as ahmet, the app launched, "settings" opened. */
@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest : LaunchedAppTest() {
    /**
     * Both are set only in openSettings; reading either before it runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var settings: SettingsViewModel
    private lateinit var home: HomeViewModel

    /** Launches the app signed in, closes the update popup, and opens the settings grid. */
    private fun openSettings() {
        logIn()
        val activity = launch()
        // Taken from the activity's ViewModelStore, so these are the same instances as anything
        // else scoped to that activity, and the test can watch what the screen changes.
        settings = ViewModelProvider(activity)[SettingsViewModel::class.java]
        home = ViewModelProvider(activity)[HomeViewModel::class.java]
        closeUpdatePopup()
        // Waits out the sync started at launch, so the later list counts do not race with it.
        until { !home.isSyncing.value }
        navigate("settings")
        // "Genel" shows that the grid is drawn; open's default start, GENERAL, assumes focus rests
        // on that card now.
        awaitText("Genel")
    }

    /** From the card in focus, [from], the remote goes over the grid (four a row) to [section]'s card and opens it. */
    private fun open(section: SettingSection, from: SettingSection = SettingSection.GENERAL) {
        // A card's index is its ordinal minus one, four to a row: row = index / 4, column = index
        // % 4. From index 1 to index 6 the remote presses DOWN once (row 0 to 1) and RIGHT once
        // (column 1 to 2), then CENTER. Rows are crossed first, so DOWN and UP must keep the
        // column, and both sections need an ordinal of at least 1.
        val (a, b) = from.ordinal - 1 to section.ordinal - 1
        repeat(abs(b / 4 - a / 4)) { press(if (b > a) KEYCODE_DPAD_DOWN else KEYCODE_DPAD_UP) }
        repeat(abs(b % 4 - a % 4)) { press(if (b % 4 > a % 4) KEYCODE_DPAD_RIGHT else KEYCODE_DPAD_LEFT) }
        press(KEYCODE_DPAD_CENTER)
    }

    /**
     * Blocks the test thread on a suspend read, such as first() of a stored flow, so it can sit
     * inside until's plain Boolean condition.
     */
    private fun <T> stored(read: suspend () -> T) = runBlocking { read() }

    @Test
    fun generalLimitsShortenTheRecentLists() {
        openSettings()
        open(SettingSection.GENERAL)
        // The remote is on the recently-added "−": 30 goes down by five a press, each read back.
        val downToFive = { limit: () -> Int -> listOf(25, 20, 15, 10, 5).forEach { press(KEYCODE_DPAD_CENTER); until { limit() == it } } }
        downToFive { settings.recentlyAddedLimit.value }
        home.fetchVodStreams("new")
        until { home.currentVodStreams.value.size == 5 }

        // Relies on DOWN moving focus to the recently-watched limit's "−".
        press(KEYCODE_DPAD_DOWN)
        downToFive { settings.recentlyWatchedLimit.value }
        // Six channels are watched, one more than the limit, so a list of five proves the cap, and
        // the wait for six stamped channels shows that all were stored first.
        listOf(101, 102, 103, 201, 301, 302).forEach { home.updateChannelLastWatched(it) }
        home.fetchLiveStreams("recent")
        until { home.allLiveStreams.value.count { it.lastWatchedAt != null } == 6 }
        until { home.currentLiveStreams.value.size == 5 }
    }

    @Test
    fun uiModeAndScalingApplyAtOnce() {
        openSettings()
        open(SettingSection.UI_MODE)
        // With nothing stored, a device that is no TV gets the mobile layout (1).
        assertEquals(1, home.uiMode.value)
        press(KEYCODE_DPAD_CENTER)
        until { home.uiMode.value == 0 }

        // BACK leaves the mode page, DOWN moves to the next card and CENTER opens it; "Manuel"
        // confirms it is the scaling page.
        press(KEYCODE_BACK, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER)
        awaitText("Manuel")
        val before = backButtonWidth()
        // Manual starts from the automatic factor (1.0 here), + makes it 1.1.
        press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER)
        until { settings.scalingFactor.value == 1.0f }
        // Relies on DOWN, RIGHT landing on the manual factor's "+"; the wait holds until both the
        // stored factor and the shown text read 1.1.
        press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER)
        until { stored { session.scalingFactor.first() } == 1.1f && "1.1" in texts() }
        // The larger factor must draw the back button wider, so the new factor has reached the
        // screen without a restart.
        assertTrue(backButtonWidth() > before)
    }

    /** Width on screen of the page's back button, drawn at the factor MainActivity hands down. */
    private fun backButtonWidth(): Int {
        // Depth-first search of the view tree for the first view that is a Compose root.
        fun View.compose(): ViewRootForTest? = this as? ViewRootForTest
            ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).compose() } }
        // Depth-first search of the semantics tree for the node whose content description is
        // exactly the single entry "Geri".
        fun SemanticsNode.find(): SemanticsNode? = takeIf { config.getOrNull(SemanticsProperties.ContentDescription) == listOf("Geri") }
            ?: children.firstNotNullOfOrNull { it.find() }
        // Only the first window is searched; either !! throws when no Compose root or no such node
        // is found, which fails the test. The width is in pixels.
        return windows().first().compose()!!.semanticsOwner.rootSemanticsNode.find()!!.size.width
    }

    @Test
    fun pinIsSetThenAskedOnEnteringSettings() {
        openSettings()
        open(SettingSection.PARENTAL_CONTROL)
        press(KEYCODE_DPAD_CENTER)
        awaitText("PIN Belirle")
        type("1234")
        press(KEYCODE_ENTER)
        type("4321")
        press(KEYCODE_ENTER)
        awaitText("PIN'ler eşleşmiyor, tekrar deneyin")
        // After the mismatch only the confirmation is typed again: 1234 matches the kept first
        // entry, the PIN is stored and the dialog closes.
        type("1234")
        press(KEYCODE_ENTER)
        until { settings.parentalPin.value == "1234" && "PIN Belirle" !in texts() }

        // Two DOWNs reach the switch that puts the settings behind the PIN; its stored flag is
        // read back.
        press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER)
        until { stored { session.parentalSettingsProtected.first() } }
        // Two BACKs leave the section and the grid, so reopening settings must ask for the PIN.
        press(KEYCODE_BACK, KEYCODE_BACK)
        navigate("settings")
        awaitText("PIN Gerekli")
        // Leaving the PIN dialog leaves the settings unopened.
        press(KEYCODE_BACK)
        until { route == "dashboard" }
        navigate("settings")
        awaitText("PIN Gerekli")
        type("0000")
        press(KEYCODE_ENTER)
        awaitText("Hatalı PIN, tekrar deneyin")
        assertFalse("Genel" in texts())
        type("1234")
        press(KEYCODE_ENTER)
        awaitText("Genel")
    }

    @Test
    fun tmdbSwitchAndDataLanguage() {
        openSettings()
        // A clean name is resolved first, so the cache holds an entry that the later language
        // change must drop.
        val movie = home.allVodStreams.value.first { it.streamId == 1001 }
        home.fetchCleanName(movie.name, tmdbId = movie.tmdbId)
        until { home.resolvedCleanNames.value.isNotEmpty() }
        open(SettingSection.TMDB)
        press(KEYCODE_DPAD_CENTER)
        until { !home.tmdbUserEnabled }
        // Two DOWNs then CENTER pick Turkish as the data language; the emptied cache shows that
        // names resolved before the change are discarded.
        press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER)
        until { home.userTmdbDataLanguage == "tr" }
        assertTrue(home.resolvedCleanNames.value.isEmpty())
    }

    @Test
    fun clearCacheEmptiesTheChosenListOnly() {
        openSettings()
        // One movie and one channel favourite; only the movie list is cleared later, so the
        // surviving channel shows the choice is respected.
        home.toggleMovieFavorite(1001, true)
        home.toggleChannelFavorite(101, true)
        home.fetchVodStreams("fav")
        until { home.currentVodStreams.value.size == 1 }
        open(SettingSection.CLEAR_CACHE)
        // Rows: live recent, live favourites, movie recent, movie favourites, series recent, series favourites, the button.
        press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER)
        // Three more rows, past the two series rows, end on the button.
        repeat(3) { press(KEYCODE_DPAD_DOWN) }
        press(KEYCODE_DPAD_CENTER)
        home.fetchLiveStreams("fav")
        until { home.currentVodStreams.value.isEmpty() && home.currentLiveStreams.value.size == 1 }
    }

    @Test
    fun updateIsFoundDownloadedAndHandedToTheInstaller() {
        // Registers an activity that answers ACTION_VIEW for the APK MIME type, so the install
        // intent resolves in Robolectric's package manager and is recorded as started.
        val installer = ComponentName("installer", "Install")
        shadowOf(context.packageManager).addActivityIfNotPresent(installer)
        shadowOf(context.packageManager).addIntentFilterForActivity(installer,
            IntentFilter(Intent.ACTION_VIEW, "application/vnd.android.package-archive"))
        openSettings()
        open(SettingSection.UPDATE)
        press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER)
        awaitText("Yeni versiyon (v1.2.0) mevcut!")
        press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER)
        awaitText(context.getString(R.string.update_installing))
        // The shadow application records started activities, and nextStartedActivity takes the
        // oldest of them.
        val intent = shadowOf(context as Application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The APK is handed over as a content URI from the app's provider, not as a file path.
        assertEquals("content://com.os.player.provider/external_files/os_player_update.apk", intent.data.toString())
    }

    @Test
    fun deviceInfoLanguagePlayerAndAboutShowWhatTheyStandFor() {
        openSettings()
        open(SettingSection.DEVICE_INFO)
        // The stand-in panel refuses the device: its status shows as it gave it.
        until { listOf(settings.deviceId.value, settings.deviceKey.value, "inactive", Build.MODEL, "1.1.0").all { it in texts() } }
        // A status that lets the device in is named in the app's words.
        runBlocking { session.saveDeviceStatus("active", 30) }
        until { "Aktif" in texts() && "30" in texts() }
        press(KEYCODE_BACK)
        // Each open starts from the card opened last, since the test relies on focus staying there
        // after BACK.
        open(SettingSection.PLAYER, from = SettingSection.DEVICE_INFO)
        awaitText("Kapalı")
        press(KEYCODE_BACK)
        open(SettingSection.ABOUT, from = SettingSection.PLAYER)
        awaitText("Yalnızca yasal içeriklerle kullanın.")
        press(KEYCODE_BACK)
        open(SettingSection.LANGUAGE, from = SettingSection.ABOUT)
        awaitText("Dil değişikliği uygulama yeniden açıldığında geçerli olur.")
    }
}
