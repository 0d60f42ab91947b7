/*
 * Drives the live TV screen in the launched app as a remote user would, through LaunchedAppTest's
 * helpers for keys, clicks, typing and waits on the screen's texts. open stores the parental
 * settings before logging in and launching, so the app has them from its first start. The
 * activity's HomeViewModel is then read to check what got stored, and the PlayerView in the first
 * window gives the player, to check which stream plays. Channels used: 101 Kanal Bir, 102 Haber
 * Merkezi, 202 Maç Saati, 201 in category 2 (SPOR), 301 in category 3 (BELGESEL).
 */
package com.os.player.ui.screens.live_tv

import android.view.KeyEvent.KEYCODE_BACK
import android.view.KeyEvent.KEYCODE_DPAD_CENTER
import android.view.KeyEvent.KEYCODE_DPAD_DOWN
import android.view.KeyEvent.KEYCODE_DPAD_LEFT
import android.view.KeyEvent.KEYCODE_DPAD_RIGHT
import android.view.KeyEvent.KEYCODE_DPAD_UP
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import com.os.player.LaunchedAppTest
import com.os.player.data.models.Channel
import com.os.player.ui.viewmodel.HomeViewModel
import java.util.Base64
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The live TV screen from the start: signed in, past the update popup, opened from the dashboard. */
@RunWith(RobolectricTestRunner::class)
class LiveTvScreenTest : LaunchedAppTest() {
    private lateinit var vm: HomeViewModel

    private fun open(pin: String? = null, editProtected: Boolean = false) {
        runBlocking {
            // A null pin leaves the stored PIN as it is; the edit protection flag is always
            // written.
            pin?.let { session.saveParentalPin(it) }
            session.saveParentalEditProtected(editProtected)
        }
        logIn()
        // ViewModelProvider on the launched activity returns the HomeViewModel held in that
        // activity's store.
        vm = ViewModelProvider(launch())[HomeViewModel::class.java]
        closeUpdatePopup()
        openFromTheDashboard()
    }

    /** The dashboard keeps the focus on its live TV card. */
    private fun openFromTheDashboard() {
        until { route == "dashboard" }
        press(KEYCODE_DPAD_CENTER)
        until { route == "live_tv" }
        awaitText("Haber Merkezi")
    }

    /**
     * single fails both when the channel is absent and when its id appears twice.
     */
    private fun channel(id: Int): Channel = vm.allLiveStreams.value.single { it.streamId == id }

    /** Where a text stands on screen, in list order. */
    private fun at(text: String) = texts().indexOf(text).also { assertTrue("\"$text\" not shown:\n${screen()}", it >= 0) }

    private fun View.playerView(): PlayerView? = this as? PlayerView
        ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).playerView() } }

    private fun player(): Player = windows().first().playerView()!!.player!!
    /**
     * With no media item this is the string "null", which matches none of the endsWith checks.
     */
    private fun playing() = player().currentMediaItem?.localConfiguration?.uri.toString()

    /** The playing channel clicked again: fullscreen, the player focused. */
    private fun fullscreen(name: String) {
        click(name)
        // The category list, with ULUSAL, is gone once the screen is fullscreen.
        until { "ULUSAL" !in texts() }
    }

    @Test
    fun opensWithCountedCategoriesAndShowsTheChosenCategorysChannels() {
        open()
        val rows = screen().lines()
        // Rows are matched by containment, since a screen line joins an element's texts with " | "
        // and may carry a focus prefix.
        listOf("Tüm Kanallar | 8", "♥ Favoriler | 0", "\ud83d\udd52 Son İzlenenler | 0", "SPOR | 2", "BELGESEL | 3")
            .forEach { row -> assertTrue("$row:\n${screen()}", rows.any { row in it }) }

        click("SPOR")
        until { "Kanal Bir" !in texts() }
        assertTrue(texts().containsAll(listOf("Spor Arena", "Maç Saati")))
    }

    @Test
    fun playsAChannelZapsAndShowsNowAndNextInTheInfoBar() {
        open()
        click("Kanal Bir")
        // Playing sets lastWatchedAt on the stored channel; the URL is user, password and id, with
        // no extension.
        until { playing().endsWith("/ahmet/ahmet123/101") && channel(101).lastWatchedAt != null }
        until { vm.epgEntries.value.size > 1 && !vm.isEpgLoading.value }

        fullscreen("Kanal Bir")
        press(KEYCODE_DPAD_DOWN)
        until { playing().endsWith("/102") && !vm.isEpgLoading.value }
        press(KEYCODE_DPAD_UP)
        until { playing().endsWith("/101") }

        until { vm.epgEntries.value.size > 1 && !vm.isEpgLoading.value }
        press(KEYCODE_DPAD_CENTER)
        // The first two EPG entries are now and next; the wait above ensures at least two, and
        // their titles are stored Base64-encoded.
        val (now, next) = vm.epgEntries.value.map { String(Base64.getDecoder().decode(it.title)) }
        until { texts().any { it.startsWith("Şimdi:") } }
        // "1 / 8": Kanal Bir is the first of the eight channels.
        assertTrue(screen(), texts().any { it.startsWith("1 / 8  Kanal Bir") })
        assertTrue(screen(), texts().any { it.startsWith("Şimdi:") && it.endsWith(now) })
        assertTrue(screen(), texts().any { it.startsWith("Sonraki:") && it.endsWith(next) })
    }

    @Test
    fun addsAndRemovesAFavouriteAndListsTheRecentChannels() {
        open()
        click("Haber Merkezi")
        until { channel(102).lastWatchedAt != null }
        click("\ud83d\udd52 Son İzlenenler")
        until { "Kanal Bir" !in texts() }
        assertTrue("Haber Merkezi" in texts())

        fullscreen("Haber Merkezi")
        press(KEYCODE_DPAD_CENTER)
        click("Favorilere Ekle")
        until { channel(102).isFavorite && "Favorilerden Çıkar" in texts() }
        click("Favorilerden Çıkar")
        until { !channel(102).isFavorite }
    }

    @Test
    fun searchesAndSortsTheChannels() {
        open()
        // The default order puts Haber Merkezi before Doğa Belgesel; A-Z swaps the two.
        assertTrue(at("Haber Merkezi") < at("Doğa Belgesel"))
        click("Sırala")
        click("A-Z")
        until { at("Doğa Belgesel") < at("Haber Merkezi") }

        click("Ara")
        type("kanal")
        // Index 1 is the second "Ara" element, the one that confirms the typed search.
        click("Ara", 1)
        until { "Spor Arena" !in texts() }
        assertTrue(texts().containsAll(listOf("Kanal Bir", "Tarih Kanalı")))
    }

    @Test
    fun editModeBehindThePinHidesLocksAndReordersAndKeepsItAfterReopening() {
        open(pin = "1234", editProtected = true)
        click("Düzenle")
        type("1234")
        click("PIN ile Gir")
        awaitText("Kaydet")

        // Each edit mode is picked first, then its targets: SPOR hidden, BELGESEL locked, BELGESEL
        // moved onto ULUSAL, Kanal Bir hidden, Şehir TV moved onto Haber Merkezi.
        listOf("Kategoriyi Gizle", "2. SPOR", "Kategoriyi Kilitle", "3. BELGESEL", "Kategoriyi Taşı", "3. BELGESEL",
            "1. ULUSAL", "Kanalı Gizle", "Kanal Bir", "Kanalı Taşı", "Şehir TV", "Haber Merkezi", "Kaydet").forEach { click(it) }
        // Besides the directly hidden 101, channel 201 is hidden through its hidden category and
        // 301 through its locked one; BELGESEL's sort order 0 puts it first.
        until {
            vm.liveCategories.value.single { it.categoryId == "3" }.let { it.isLocked && it.sortOrder == 0 } &&
                vm.liveCategories.value.single { it.categoryId == "2" }.isHidden &&
                channel(101).isHidden && channel(201).isHidden && channel(301).isHidden
        }

        // Back leaves the screen; reopening reads the order and flags back from storage.
        press(KEYCODE_BACK)
        openFromTheDashboard()
        assertTrue(at("BELGESEL") < at("ULUSAL"))
        assertFalse(texts().any { it in listOf("SPOR", "Kanal Bir", "Doğa Belgesel") })
        assertTrue(at("Şehir TV") < at("Haber Merkezi"))
    }

    @Test
    fun cancelledChannelEditsAreNotSavedByALaterSave() {
        open()
        pressUntilFocused(KEYCODE_DPAD_UP, "Düzenle")
        press(KEYCODE_DPAD_CENTER)
        awaitText("İptal")
        // Kanalı Gizle in the row of edit modes, then Kanal Bir, the first channel, down from the row's start.
        pressUntilFocused(KEYCODE_DPAD_UP, "Kategoriyi")
        pressUntilFocused(KEYCODE_DPAD_RIGHT, "Kanalı Gizle")
        press(KEYCODE_DPAD_CENTER)
        pressUntilFocused(KEYCODE_DPAD_LEFT, "Kategoriyi")
        pressUntilFocused(KEYCODE_DPAD_DOWN, "Kanal Bir")
        press(KEYCODE_DPAD_CENTER)
        // Kaydet and İptal end the row.
        pressUntilFocused(KEYCODE_DPAD_UP, "Kategoriyi")
        pressUntilFocused(KEYCODE_DPAD_RIGHT, "İptal")
        press(KEYCODE_DPAD_CENTER)
        until { "İptal" !in texts() }
        // Edit mode again, and Kaydet with no change: the stored order is written, Kanal Bir stays shown.
        pressUntilFocused(KEYCODE_DPAD_UP, "Düzenle")
        press(KEYCODE_DPAD_CENTER)
        awaitText("İptal")
        pressUntilFocused(KEYCODE_DPAD_UP, "Kategoriyi")
        pressUntilFocused(KEYCODE_DPAD_RIGHT, "Kaydet")
        press(KEYCODE_DPAD_CENTER)
        // Saving with no change still writes the current order, so channel 102's sortOrder becomes
        // 1; Kanal Bir staying shown shows the cancelled hide was dropped.
        until { channel(102).sortOrder == 1 }
        assertFalse(channel(101).isHidden)
    }

    @Test
    fun aLockedCategoryAsksThePinOncePerSession() {
        open(pin = "1234")
        // Locking category 2 through the ViewModel hides its channels, 201 among them, until the
        // PIN is given.
        vm.updateLocalCategories(vm.liveCategories.value.map { it.copy(isLocked = it.categoryId == "2") })
        until { channel(201).isHidden }

        click("SPOR")
        type("0000")
        click("PIN ile Gir")
        awaitText("Hatalı PIN, tekrar deneyin")
        assertFalse("Spor Arena" in texts())
        type("1234")
        click("PIN ile Gir")
        awaitText("Spor Arena")

        // Leaving SPOR and coming back must not ask for the PIN again in the same session.
        click("ULUSAL")
        click("SPOR")
        awaitText("Maç Saati")
        assertFalse("PIN ile Gir" in texts())
    }

    @Test
    fun aFailingStreamIsRetriedAndThenShowsThePlaybackError() {
        open()
        click("Maç Saati")
        awaitText("⚠️ Yayın bulunamadı")
        // After the retries the player is left idle, still holding channel 202's stream.
        assertEquals(Player.STATE_IDLE, player().playbackState)
        assertTrue(playing().endsWith("/202"))
    }

    @Test
    fun aStreamThatIsNoMediaIsRetriedAsHlsAndThenShowsItsError() {
        open()
        // Bilim Dünyası answers with a text page: its container is unsupported, then, read as HLS, its playlist malformed.
        pressUntilFocused(KEYCODE_DPAD_DOWN, "BELGESEL")
        press(KEYCODE_DPAD_CENTER, KEYCODE_DPAD_RIGHT)
        pressUntilFocused(KEYCODE_DPAD_DOWN, "Bilim Dünyası")
        press(KEYCODE_DPAD_CENTER)
        awaitText("⚠️ Oynatma hatası: ERROR_CODE_PARSING_MANIFEST_MALFORMED")
        assertEquals(Player.STATE_IDLE, player().playbackState)
    }
}
