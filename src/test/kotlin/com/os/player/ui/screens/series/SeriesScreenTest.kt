package com.os.player.ui.screens.series

import androidx.activity.compose.setContent
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.assertIsNotFocused
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.pressKey
import com.google.gson.JsonParser
import com.os.player.ui.viewmodel.HomeViewModel
import com.os.player.ui.viewmodel.ViewModelTest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The series screen as the app shows it, signed in as ahmet against the stand-in server. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp")
class SeriesScreenTest : ViewModelTest() {
    @get:Rule
    val rule = createEmptyComposeRule()

    private fun open(): HomeViewModel {
        val vm = syncedHome()
        activityForTests().setContent { SeriesScreen(vm) }
        until { vm.seriesCategories.value.size == 2 }
        return vm
    }

    /** Waits for a condition while the screen's compositions and effects run too. */
    private fun settled(condition: () -> Boolean) = until { rule.waitForIdle(); condition() }
    private fun shown(matcher: SemanticsMatcher) = until { rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
    private fun shown(text: String) = shown(hasText(text))
    private fun gone(text: String) = until { rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }
    private fun click(matcher: SemanticsMatcher) { shown(matcher); rule.onAllNodes(matcher).onLast().performClick() }
    private fun click(text: String) = click(hasText(text) and hasClickAction())
    private fun row(name: String, count: String) = hasText(name) and hasText(count) and hasClickAction()
    private fun enterPin(pin: String) {
        shown(hasSetTextAction())
        rule.onNode(hasSetTextAction()).performTextInput(pin)
        click("PIN ile Gir")
    }
    private fun lastWatched(vm: HomeViewModel, seriesId: Int) =
        await { runBlocking { vm.getLastWatchedEpisode(seriesId) } }
    /** A key on the player brings its controls back: the title, the episode and the buttons. */
    private fun playerShows(episode: String) = until {
        val playing = rule.onAllNodes(hasText(episode) and !hasClickAction()).fetchSemanticsNodes().isNotEmpty()
        if (!playing && rule.onAllNodes(isFocused()).fetchSemanticsNodes().isNotEmpty()) {
            rule.onAllNodes(isFocused()).onLast().performKeyInput { pressKey(Key.DirectionDown) }
        }
        playing
    }
    /** Closes the player from its own Back button, on the controls of the episode it plays. */
    private fun closePlayer(episode: String) {
        playerShows(episode)
        rule.onAllNodesWithContentDescription("Geri").onLast().performClick()
    }

    @Test
    fun opensWithCountedCategoriesAGridSearchAndSort() {
        val vm = open()
        listOf("Tüm Diziler" to "5", "Favoriler" to "0", "Son İzlenenler" to "0", "Son Eklenenler" to "0",
            "YERLI DIZILER" to "3", "YABANCI DIZILER" to "2").forEach { (name, count) -> shown(row(name, count)) }
        shown("Kod Adı: Martı")

        click("YABANCI DIZILER")
        gone("Kod Adı: Martı")
        shown("Yıldız Yolu")
        click("Sırala")
        click("Z-A")
        settled { vm.currentSeries.value.map { it.seriesId } == listOf(5004, 5005) }

        click("Ara")
        rule.onNode(hasSetTextAction()).performTextInput("sahil")
        click("Ara")
        gone("Yıldız Yolu")
        shown("Sahil Kasabası")
    }

    @Test
    fun showsTheDetailsWithTmdbAndTheSeasonsWithTheirEpisodes() {
        val vm = open()
        click("Rüzgarlı Tepe")
        // TMDB's cast, trailer, backdrops and logo next to the server's info
        shown("Kemal")
        shown("Bir ailenin üç kuşaklık hikayesi.")
        shown("Fragman")
        assertEquals(2, rule.onAllNodesWithContentDescription("Media Backdrop").fetchSemanticsNodes().size)
        shown(SemanticsMatcher.expectValue(androidx.compose.ui.semantics.SemanticsProperties.ContentDescription, listOf("Rüzgarlı Tepe")))

        click("Bölümler")
        shown(row("Sezon 2", "3 Bölüm"))
        shown("Rüzgarlı Tepe - S01E01 - Dönüş")
        // TMDB's season: the episode's overview
        shown("Kemal yıllar sonra köye döner.")
        click(row("Sezon 2", "3 Bölüm"))
        shown("Rüzgarlı Tepe - S02E03 - Veda")
        settled { vm.currentTmdbSeason.value?.get("season_number")?.asInt == 2 }
    }

    @Test
    fun playsTheFirstEpisodeAndAChosenOneSavingTheirSeason() {
        val vm = open()
        click("Rüzgarlı Tepe")
        settled { vm.currentSeriesInfoId.value == "5001" }
        click("Şimdi İzle")
        playerShows("Rüzgarlı Tepe - S01E01 - Dönüş")
        closePlayer("Rüzgarlı Tepe - S01E01 - Dönüş")
        settled { lastWatched(vm, 5001).let { it.episodeId == "50011" && it.seasonNumber == 1 } }

        click("Bölümler")
        click(row("Sezon 2", "3 Bölüm"))
        click("Rüzgarlı Tepe - S02E02 - Sır")
        playerShows("Rüzgarlı Tepe - S02E02 - Sır")
        closePlayer("Rüzgarlı Tepe - S02E02 - Sır")
        settled { lastWatched(vm, 5001).let { it.episodeId == "50022" && it.seasonNumber == 2 } }
    }

    @Test
    fun comingBackResumesOrStartsOverAndGoesOnToTheNextEpisode() {
        val vm = open()
        vm.saveEpisodeProgress("50012", 5001, "Rüzgarlı Tepe - S01E02 - Miras", 1, 90_000L)
        click("Rüzgarlı Tepe")
        click("Bölümler")
        click("\u25B6 Rüzgarlı Tepe - S01E02 - Miras")
        click("Baştan Başlat")
        playerShows("Rüzgarlı Tepe - S01E02 - Miras")
        // At its end the player goes on to the next episode by itself.
        playerShows("Rüzgarlı Tepe - S01E03 - Fırtına")
        closePlayer("Rüzgarlı Tepe - S01E03 - Fırtına")
        settled { lastWatched(vm, 5001).episodeId == "50013" }

        click("\u25B6 Rüzgarlı Tepe - S01E02 - Miras")
        click("Kaldığın Yerden Devam Et (01:30)")
        playerShows("Rüzgarlı Tepe - S01E02 - Miras")
    }

    @Test
    fun addsAndRemovesAFavouriteAndResumesFromTheRecentList() {
        val vm = open()
        click("Kod Adı: Martı")
        click("Favorilere Ekle")
        click("Favorilerden Çıkar")
        click("Favorilere Ekle")
        settled { vm.allSeriesItems.value.single { it.seriesId == 5002 }.isFavorite }
        click("Geri")
        click(row("Favoriler", "1"))
        gone("Rüzgarlı Tepe")
        shown("Kod Adı: Martı")

        vm.saveEpisodeProgress("50121", 5002, "Kod Adı: Martı - S02E01", 2, 60_000L)
        click(row("Son İzlenenler", "1"))
        click("Kod Adı: Martı")
        click("Kaldığın Yerden Devam Et (01:00)")
        playerShows("Kod Adı: Martı - S02E01")
        closePlayer("Kod Adı: Martı - S02E01")
        // Closing the player goes back to the list, not to the series' details.
        shown("Son İzlenenler")
        gone("Bölümler")
    }

    @Test
    fun editModeBehindThePinHidesLocksAndReordersCategories() {
        runBlocking { session.saveParentalPin("1234"); session.saveParentalEditProtected(true) }
        val vm = open()
        click("Düzenle")
        enterPin("1234")
        click("Kategoriyi Gizle")
        click("YERLI DIZILER")
        click("Kategoriyi Kilitle")
        click("YABANCI DIZILER")
        click("Kategoriyi Taşı")
        click("YABANCI DIZILER")
        click("YERLI DIZILER")
        click("Kaydet")
        settled {
            vm.seriesCategories.value.sortedBy { it.sortOrder }.map { Triple(it.categoryId, it.isHidden, it.isLocked) } ==
                listOf(Triple("21", false, true), Triple("20", true, false))
        }
        gone("YERLI DIZILER")
    }

    @Test
    fun aLockedCategoryAsksThePin() {
        runBlocking { session.saveParentalPin("1234") }
        val vm = open()
        vm.updateLocalCategories(vm.seriesCategories.value.map { it.copy(isLocked = it.categoryId == "21") })
        settled { vm.seriesCategories.value.single { it.categoryId == "21" }.isLocked }
        click(row("YABANCI DIZILER", "2"))
        enterPin("1234")
        settled { vm.selectedSeriesCategoryId.value == "21" }
        gone("Kod Adı: Martı")
        shown("Yıldız Yolu")
    }

    @Test
    fun focusOpensACategoryAfterASecondButALockedOneOnlyOnAClick() {
        runBlocking { session.saveParentalPin("1234") }
        val vm = open()
        vm.updateLocalCategories(vm.seriesCategories.value.map { it.copy(isLocked = it.categoryId == "21") })
        settled { vm.seriesCategories.value.single { it.categoryId == "21" }.isLocked }
        rule.onNode(row("YABANCI DIZILER", "2")).performSemanticsAction(SemanticsActions.RequestFocus)
        rule.mainClock.advanceTimeBy(2_000)
        settled { true }
        assertEquals(0, rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size)
        rule.onNode(row("YERLI DIZILER", "3")).performSemanticsAction(SemanticsActions.RequestFocus)
        rule.mainClock.advanceTimeBy(2_000)
        settled { vm.selectedSeriesCategoryId.value == "20" }
    }

    @Test
    @Config(qualifiers = "w640dp-h720dp")
    fun upGoesToSearchFromTheGridsFirstRowOnly() {
        open()
        shown("Sahil Kasabası")
        // Three columns here: the fourth series starts the second row.
        rule.onNode(hasText("Mahalle Hikayeleri") and hasClickAction()).performSemanticsAction(SemanticsActions.RequestFocus)
        rule.onAllNodes(isFocused()).onLast().performKeyInput { pressKey(Key.DirectionUp) }
        rule.onNode(hasText("Ara") and hasClickAction()).assertIsNotFocused()
        rule.onNode(hasText("Rüzgarlı Tepe") and hasClickAction()).performSemanticsAction(SemanticsActions.RequestFocus)
        rule.onAllNodes(isFocused()).onLast().performKeyInput { pressKey(Key.DirectionUp) }
        rule.onNode(hasText("Ara") and hasClickAction()).assertIsFocused()
    }

    @Test
    fun theDetailsBearJsonNullsInTheServersInfo() {
        val vm = syncedHome()
        val info = JsonParser.parseString(
            """{"info": {"cover": null, "releaseDate": null, "genre": null, "rating": null, "plot": null, "cast": null}}"""
        ).asJsonObject
        activityForTests().setContent {
            SeriesMainInfoContent(vm.allSeriesItems.value.first(), info, vm, 1f, {}, {}, {}, {})
        }
        shown("Bölümler")
    }
}
