package com.os.player.ui.screens.live_tv

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.setContent
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.pressKey
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import com.os.player.data.models.Channel
import com.os.player.ui.viewmodel.HomeViewModel
import com.os.player.ui.viewmodel.ViewModelTest
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class LiveTvScreenTest : ViewModelTest() {
    @get:Rule
    val rule = createEmptyComposeRule()

    private lateinit var vm: HomeViewModel

    private fun open(pin: String? = null, editProtected: Boolean = false) {
        runBlocking {
            pin?.let { session.saveParentalPin(it) }
            session.saveParentalEditProtected(editProtected)
        }
        vm = syncedHome()
        until { vm.liveCategories.value.size == 3 && vm.allLiveStreams.value.size == 8 }
        show()
    }

    private fun show() {
        activityForTests().setContent { LiveTvScreen(vm) }
        waitFor { has("ULUSAL") }
    }

    /** The screen leaves: its player is released and stops calling the main looper. */
    @After
    fun close() {
        activityForTests().setContent { }
        rule.waitForIdle()
    }

    /** Lets the player's threads, the main looper and the compose clock run until [done]. */
    private fun waitFor(done: () -> Boolean) {
        repeat(600) {
            if (done()) return
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            rule.mainClock.advanceTimeBy(50)
        }
        throw AssertionError("timed out")
    }

    private fun has(text: String, substring: Boolean = false) =
        rule.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty()

    private fun node(text: String, substring: Boolean = false) = rule.onAllNodes(hasText(text, substring)).onFirst()
    private fun click(text: String) = node(text).performClick().also { rule.waitForIdle() }
    private fun SemanticsNodeInteraction.top() = fetchSemanticsNode().boundsInRoot.top
    /** The playing channel clicked again: fullscreen, the player focused. */
    private fun fullscreen(name: String) {
        click(name)
        waitFor { !has("ULUSAL") && rule.onAllNodes(isFocused()).fetchSemanticsNodes().isNotEmpty() }
    }

    private fun channel(id: Int): Channel = vm.allLiveStreams.value.single { it.streamId == id }

    private fun View.playerView(): PlayerView? = this as? PlayerView
        ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).playerView() } }

    private fun player(): Player = activityForTests().window.decorView.playerView()!!.player!!
    private fun playing() = player().currentMediaItem?.localConfiguration?.uri.toString()

    @Test
    fun opensWithCountedCategoriesAndShowsTheChosenCategorysChannels() {
        open()
        rule.onNode(hasText("Tüm Kanallar") and hasText("8")).assertExists()
        rule.onNode(hasText("♥ Favoriler") and hasText("0")).assertExists()
        rule.onNode(hasText("\ud83d\udd52 Son İzlenenler") and hasText("0")).assertExists()
        rule.onNode(hasText("SPOR") and hasText("2")).assertExists()
        rule.onNode(hasText("BELGESEL") and hasText("3")).assertExists()

        click("SPOR")
        waitFor { !has("Kanal Bir") }
        node("Spor Arena").assertExists()
        node("Maç Saati").assertExists()
    }

    @Test
    fun playsAChannelZapsAndShowsNowAndNextInTheInfoBar() {
        open()
        click("Kanal Bir")
        waitFor { playing().endsWith("/ahmet/ahmet123/101") && channel(101).lastWatchedAt != null }
        waitFor { vm.epgEntries.value.size > 1 }

        fullscreen("Kanal Bir")
        rule.onRoot().performKeyInput { pressKey(Key.DirectionDown) }
        waitFor { playing().endsWith("/102") && !vm.isEpgLoading.value }
        rule.onRoot().performKeyInput { pressKey(Key.DirectionUp) }
        waitFor { playing().endsWith("/101") }

        waitFor { vm.epgEntries.value.size > 1 && !vm.isEpgLoading.value }
        rule.onRoot().performKeyInput { pressKey(Key.DirectionCenter) }
        val (now, next) = vm.epgEntries.value.map { String(java.util.Base64.getDecoder().decode(it.title)) }
        waitFor { has("Şimdi:", substring = true) }
        node("1 / 8  Kanal Bir", substring = true).assertExists()
        rule.onNode(hasText("Şimdi:", substring = true) and hasText(now, substring = true)).assertExists()
        rule.onNode(hasText("Sonraki:", substring = true) and hasText(next, substring = true)).assertExists()
    }

    @Test
    fun addsAndRemovesAFavouriteAndListsTheRecentChannels() {
        open()
        click("Haber Merkezi")
        waitFor { channel(102).lastWatchedAt != null }
        rule.onNode(hasText("\ud83d\udd52 Son İzlenenler") and hasText("1")).performClick()
        waitFor { !has("Kanal Bir") }
        node("Haber Merkezi").assertExists()

        fullscreen("Haber Merkezi")
        rule.onRoot().performKeyInput { pressKey(Key.DirectionCenter) }
        waitFor { has("Favorilere Ekle") }
        click("Favorilere Ekle")
        waitFor { channel(102).isFavorite && has("Favorilerden Çıkar") }
        click("Favorilerden Çıkar")
        waitFor { !channel(102).isFavorite }
    }

    @Test
    fun searchesAndSortsTheChannels() {
        open()
        assertTrue(node("Haber Merkezi").top() < node("Doğa Belgesel").top())
        click("Sırala")
        click("A-Z")
        waitFor { node("Doğa Belgesel").top() < node("Haber Merkezi").top() }

        click("Ara")
        rule.onNode(hasSetTextAction()).performTextInput("kanal")
        rule.onNode(hasSetTextAction()).performImeAction()
        waitFor { !has("Spor Arena") }
        node("Kanal Bir").assertExists()
        node("Tarih Kanalı").assertExists()
    }

    @Test
    fun editModeBehindThePinHidesLocksAndReordersAndKeepsItAfterReopening() {
        open(pin = "1234", editProtected = true)
        click("Düzenle")
        rule.onNode(hasSetTextAction()).performTextInput("1234")
        click("PIN ile Gir")
        waitFor { has("Kaydet") }

        click("Kategoriyi Gizle")
        click("2. SPOR")
        click("Kategoriyi Kilitle")
        click("3. BELGESEL")
        click("Kategoriyi Taşı")
        click("3. BELGESEL")
        click("1. ULUSAL")
        click("Kanalı Gizle")
        click("Kanal Bir")
        click("Kanalı Taşı")
        click("Şehir TV")
        click("Haber Merkezi")
        click("Kaydet")
        waitFor {
            vm.liveCategories.value.single { it.categoryId == "3" }.let { it.isLocked && it.sortOrder == 0 } &&
                vm.liveCategories.value.single { it.categoryId == "2" }.isHidden &&
                channel(101).isHidden && channel(201).isHidden && channel(301).isHidden
        }

        close()
        show()
        assertTrue(node("BELGESEL").top() < node("ULUSAL").top())
        assertTrue(!has("SPOR") && !has("Kanal Bir") && !has("Doğa Belgesel"))
        assertTrue(node("Şehir TV").top() < node("Haber Merkezi").top())
    }

    @Test
    fun aLockedCategoryAsksThePinOncePerSession() {
        open(pin = "1234")
        vm.updateLocalCategories(vm.liveCategories.value.map { it.copy(isLocked = it.categoryId == "2") })
        waitFor { channel(201).isHidden }

        click("SPOR")
        rule.onNode(hasSetTextAction()).performTextInput("0000")
        click("PIN ile Gir")
        node("Hatalı PIN, tekrar deneyin").assertExists()
        assertTrue(!has("Spor Arena"))
        rule.onNode(hasSetTextAction()).performTextInput("1234")
        click("PIN ile Gir")
        waitFor { has("Spor Arena") }

        click("ULUSAL")
        click("SPOR")
        waitFor { has("Maç Saati") }
        assertTrue(!has("PIN ile Gir"))
    }

    @Test
    fun aFailingStreamIsRetriedAndThenShowsThePlaybackError() {
        open()
        click("Maç Saati")
        waitFor { has("⚠️ Yayın bulunamadı") }
        assertEquals(Player.STATE_IDLE, player().playbackState)
        assertTrue(playing().endsWith("/202"))
    }
}
