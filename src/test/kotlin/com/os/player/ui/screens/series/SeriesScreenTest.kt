/*
 * Runs the series screen in the launched app signed in as a test user, and checks its categories,
 * grid, search, sort and details. It also covers episode playback, resuming, favourites, the
 * parental PIN and D-pad focus. openSeries must run first, since it assigns home and stores any
 * PIN before the launch. The wait helpers read screen(), one line per element with a two-character
 * marker, "> " when focused. explained turns a failed wait into an AssertionError that carries the
 * route and the screen. Playback is checked on the first PlayerView found in the windows, by the
 * end of its stream URI.
 */
package com.os.player.ui.screens.series

import android.view.KeyEvent.KEYCODE_BACK
import android.view.KeyEvent.KEYCODE_DPAD_CENTER
import android.view.KeyEvent.KEYCODE_DPAD_DOWN
import android.view.KeyEvent.KEYCODE_DPAD_LEFT
import android.view.KeyEvent.KEYCODE_DPAD_RIGHT
import android.view.KeyEvent.KEYCODE_DPAD_UP
import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import com.google.gson.JsonParser
import com.os.player.LaunchedAppTest
import com.os.player.ui.viewmodel.HomeViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The series screen in the launched app, signed in as ahmet against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class SeriesScreenTest : LaunchedAppTest() {
    /**
     * Assigned only by openSeries; lastWatched and the assertions on the view model fail if a test
     * reads it earlier.
     */
    private lateinit var home: HomeViewModel

    private fun openSeries(pin: String? = null, editProtected: Boolean = false) {
        logIn()
        // Stored before launch and inside runBlocking, so the app reads the PIN and its edit
        // protection from the start.
        if (pin != null) runBlocking { session.saveParentalPin(pin); session.saveParentalEditProtected(editProtected) }
        home = ViewModelProvider(launch())[HomeViewModel::class.java]
        closeUpdatePopup()
        navigate("series")
        // The YABANCI DIZILER line with its count of 2 shows that the category list has loaded.
        awaitLine("YABANCI DIZILER", "2")
    }

    /** One element on screen showing these texts, as screen() lists it. */
    private fun awaitLine(vararg texts: String) = explained("${texts.toList()} not shown") {
        // drop(2) strips the focus marker, so a line matches whether focused or not. For example,
        // ("Sezon 2", "3 Bölüm") matches "> Sezon 2 | 3 Bölüm".
        until { screen().lines().any { it.drop(2) == texts.joinToString(" | ") } }
    }

    private fun awaitFocus(text: String) = explained("\"$text\" not focused") { until { "> $text" in screen().lines() } }

    private fun awaitGone(text: String) = explained("\"$text\" still shown") { until { text !in texts() } }

    /**
     * Only IllegalStateException is rewrapped; any other failure escapes unchanged.
     */
    private fun explained(what: String, wait: () -> Unit) = try { wait() } catch (e: IllegalStateException) {
        throw AssertionError("$what on route $route:\n${screen()}", e)
    }

    /**
     * Unmerged nodes keep each element's own descriptions, such as the two backdrops and the logo,
     * which merging would join into one node.
     */
    private fun descriptions() = nodes(merged = false).flatMap { it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() }

    private fun View.playerView(): PlayerView? = this as? PlayerView
        ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).playerView() } }

    /** The player once it plays the episode's stream. */
    private fun playing(episodeId: String): Player = await {
        // The URI's string is "null" when there is none, which never matches, so the wait goes on
        // until the right episode plays.
        windows().firstNotNullOfOrNull { it.playerView()?.player }
            ?.takeIf { it.currentMediaItem?.localConfiguration?.uri.toString().endsWith("/series/ahmet/ahmet123/$episodeId.mp4") }
    }

    private fun lastWatched(seriesId: Int) = runBlocking { home.getLastWatchedEpisode(seriesId) }

    @Test
    fun opensWithCountedCategoriesAGridSearchAndSort() {
        openSeries()
        // The four fixed rows come first, then the server's categories, each with its series
        // count.
        listOf("Tüm Diziler" to "5", "Favoriler" to "0", "Son İzlenenler" to "0", "Son Eklenenler" to "0",
            "YERLI DIZILER" to "3").forEach { (name, count) -> awaitLine(name, count) }
        awaitText("Kod Adı: Martı")

        click("YABANCI DIZILER")
        awaitGone("Kod Adı: Martı")
        awaitText("Yıldız Yolu")
        click("Sırala")
        click("Z-A")
        // Z-A inside the chosen category leaves its two series in the order 5004, 5005.
        until { home.currentSeries.value.map { it.seriesId } == listOf(5004, 5005) }

        click("Ara")
        type("sahil")
        // While the dialog is open "Ara" shows twice, and the index picks the dialog's own button.
        click("Ara", 1)
        awaitGone("Yıldız Yolu")
        awaitText("Sahil Kasabası")
    }

    @Test
    fun showsTheDetailsWithTmdbAndTheSeasonsWithTheirEpisodes() {
        openSeries()
        click("Rüzgarlı Tepe")
        // TMDB's cast, overview, trailer, backdrops and logo next to the server's info
        listOf("Kemal", "Bir ailenin üç kuşaklık hikayesi.", "Fragman").forEach { awaitText(it) }
        // The logo's content description is the series' name, next to two backdrop images.
        until { descriptions().count { it == "Media Backdrop" } == 2 && "Rüzgarlı Tepe" in descriptions() }

        click("Bölümler")
        awaitLine("Sezon 2", "3 Bölüm")
        awaitText("Rüzgarlı Tepe - S01E01 - Dönüş")
        // TMDB's season: the episode's overview
        awaitText("Kemal yıllar sonra köye döner.")
        click("Sezon 2")
        awaitText("Rüzgarlı Tepe - S02E03 - Veda")
        // Choosing Sezon 2 also loads that season's TMDB data, read back here by its season
        // number.
        until { home.currentTmdbSeason.value?.get("season_number")?.asInt == 2 }
    }

    @Test
    fun playsTheFirstEpisodeAndAChosenOneSavingTheirSeason() {
        openSeries()
        click("Rüzgarlı Tepe")
        // Waits until the details for series 5001 have loaded, or "Şimdi İzle" could act on none.
        until { home.currentSeriesInfoId.value == "5001" }
        click("Şimdi İzle")
        playing("50011")
        press(KEYCODE_BACK)
        // Back closes the player, and the episode is saved with its season: first 1, then 2 after
        // the chosen one.
        until { lastWatched(5001)?.let { it.episodeId == "50011" && it.seasonNumber == 1 } == true }

        click("Bölümler")
        click("Sezon 2")
        click("Rüzgarlı Tepe - S02E02 - Sır")
        playing("50022")
        press(KEYCODE_BACK)
        until { lastWatched(5001)?.let { it.episodeId == "50022" && it.seasonNumber == 2 } == true }
    }

    @Test
    fun comingBackResumesOrStartsOverAndGoesOnToTheNextEpisode() {
        openSeries()
        // A stored 90_000 ms shows later as (01:30). The ▶ mark on the episode's title shows that
        // it has progress.
        home.saveEpisodeProgress("50012", 5001, "Rüzgarlı Tepe - S01E02 - Miras", 1, 90_000L)
        click("Rüzgarlı Tepe")
        click("Bölümler")
        click("\u25B6 Rüzgarlı Tepe - S01E02 - Miras")
        click("Baştan Başlat")
        val player = playing("50012")
        // The last half second of the 24-second sample.
        until { player.playbackState == Player.STATE_READY }
        player.seekTo(player.duration - 500)
        until { player.playbackState == Player.STATE_ENDED }
        // At its end the player goes on to the next episode by itself.
        idle(10_000)
        playing("50013")
        press(KEYCODE_BACK)
        // The episode saved is the one that followed automatically, not the one opened.
        until { lastWatched(5001)?.episodeId == "50013" }

        click("\u25B6 Rüzgarlı Tepe - S01E02 - Miras")
        click("Kaldığın Yerden Devam Et (01:30)")
        playing("50012")
    }

    @Test
    fun addsAndRemovesAFavouriteAndResumesFromTheRecentList() {
        openSeries()
        click("Kod Adı: Martı")
        click("Favorilere Ekle")
        click("Favorilerden Çıkar")
        // Three toggles leave the series as a favourite, which is why the Favoriler count becomes
        // 1.
        click("Favorilere Ekle")
        until { home.allSeriesItems.value.single { it.seriesId == 5002 }.isFavorite }
        click("Geri")
        awaitLine("Favoriler", "1")
        click("Favoriler")
        awaitGone("Rüzgarlı Tepe")

        // 60_000 ms of progress puts Kod Adı: Martı in the recent list and shows as (01:00).
        home.saveEpisodeProgress("50121", 5002, "Kod Adı: Martı - S02E01", 2, 60_000L)
        awaitLine("Son İzlenenler", "1")
        click("Son İzlenenler")
        click("Kod Adı: Martı")
        click("Kaldığın Yerden Devam Et (01:00)")
        val player = playing("50121")
        press(KEYCODE_BACK)
        // Closing the player goes back to the list, not to the series' details.
        until { player.playbackState == Player.STATE_IDLE }
        idle(1_000)
        awaitLine("Son İzlenenler", "1")
        assertEquals(false, "Bölümler" in texts())
    }

    @Test
    fun theDetailsFollowTheStoredFavouriteAndTheGridFocusesTheSeriesAgain() {
        openSeries()
        // Kod Adı: Martı, the grid's first: a favourite from its details, then its episodes and back.
        press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER)
        awaitFocus("Bölümler")
        press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER)
        awaitText("Favorilerden Çıkar")
        press(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_CENTER)
        awaitText("Kod Adı: Martı - S01E01")
        // Back from the episodes returns the focus to Bölümler, and the favourite's state is kept.
        press(KEYCODE_BACK)
        awaitFocus("Bölümler")
        assertEquals(true, "Favorilerden Çıkar" in texts())
        press(KEYCODE_BACK)
        awaitFocus("Kod Adı: Martı")
    }

    @Test
    fun theAutoNextCardTakesOkAndTheFocusStaysInThePlayer() {
        openSeries()
        // Kod Adı: Martı, the grid's first: Şimdi İzle plays S01E01; near its end the card shows.
        press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER)
        awaitFocus("Bölümler")
        press(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_CENTER)
        // The first episode leaves through OK on the card, the second by the countdown's end; both
        // must start the next one.
        for ((episode, next) in listOf("50111" to "50112", "50112" to "50113")) {
            val player = playing(episode)
            until { player.playbackState == Player.STATE_READY }
            // With the controls hidden (5 s after the last key, in real time), the player's root holds the focus.
            idle(6_000)
            // "En Boy Oranı" is a control's label, so its absence shows that the controls are
            // hidden.
            awaitGone("En Boy Oranı")
            player.seekTo(player.duration - 500)
            awaitFocus("Şimdi Oynat")
            // OK on Şimdi Oynat, then the countdown's end: either plays the next one, and OK then shows its controls.
            if (next == "50112") {
                press(KEYCODE_DPAD_CENTER)
                // OK on the card starts the next episode without bringing up the controls.
                assertEquals(false, "En Boy Oranı" in texts())
            }
            playing(next)
            press(KEYCODE_DPAD_CENTER)
            awaitText("Kod Adı: Martı - S01E0${next.last()}")
            // The category list is absent, so the focus and the screen stay in the player.
            assertEquals(false, "YABANCI DIZILER" in texts())
        }
    }

    @Test
    fun editModeBehindThePinHidesLocksAndReordersCategories() {
        openSeries(pin = "1234", editProtected = true)
        click("Düzenle")
        type("1234")
        click("PIN ile Gir")
        click("Kategoriyi Gizle")
        click("YERLI DIZILER")
        click("Kategoriyi Kilitle")
        click("YABANCI DIZILER")
        click("Kategoriyi Taşı")
        click("YABANCI DIZILER")
        click("YERLI DIZILER")
        click("Kaydet")
        until {
            // By sort order, 21 (YABANCI, locked and moved first) comes before 20 (YERLI, hidden).
            home.seriesCategories.value.sortedBy { it.sortOrder }.map { Triple(it.categoryId, it.isHidden, it.isLocked) } ==
                listOf(Triple("21", false, true), Triple("20", true, false))
        }
        awaitGone("YERLI DIZILER")
    }

    @Test
    fun aLockedCategoryAsksThePin() {
        openSeries(pin = "1234")
        // Category 21 is YABANCI DIZILER, so clicking it must ask for the PIN.
        home.updateLocalCategories(home.seriesCategories.value.map { it.copy(isLocked = it.categoryId == "21") })
        until { home.seriesCategories.value.single { it.categoryId == "21" }.isLocked }
        click("YABANCI DIZILER")
        type("1234")
        click("PIN ile Gir")
        until { home.selectedSeriesCategoryId.value == "21" }
        awaitGone("Kod Adı: Martı")
        awaitText("Yıldız Yolu")
    }

    @Test
    fun focusOpensACategoryAfterASecondButALockedOneOnlyOnAClick() {
        openSeries(pin = "1234")
        home.updateLocalCategories(home.seriesCategories.value.map { it.copy(isLocked = it.categoryId == "21") })
        until { home.seriesCategories.value.single { it.categoryId == "21" }.isLocked }
        // The rows: all, favourites, recent, new, YERLI, YABANCI; the focus starts on the selected one (all).
        awaitFocus("Tüm Diziler | 5")
        // Five Downs reach YABANCI, the locked row, and the two seconds that follow are past the
        // one-second delay.
        press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN)
        idle(2_000)
        assertEquals(false, "PIN ile Gir" in texts())
        assertEquals(null, home.selectedSeriesCategoryId.value)
        press(KEYCODE_DPAD_UP)
        // Up onto YERLI opens category 20 by focus alone, with no click.
        until { home.selectedSeriesCategoryId.value == "20" }
    }

    @Test
    @Config(qualifiers = "w640dp-h540dp-xhdpi")
    fun upGoesToSearchFromTheGridsFirstRowOnly() {
        openSeries()
        awaitFocus("Tüm Diziler | 5")
        // Three columns here: the fourth series starts the second row.
        press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_DOWN)
        awaitFocus("Mahalle Hikayeleri")
        press(KEYCODE_DPAD_UP)
        awaitFocus("Kod Adı: Martı")
        press(KEYCODE_DPAD_UP)
        awaitFocus("Ara")
    }

    @Test
    fun theDetailsBearJsonNullsInTheServersInfo() {
        val vm = syncedHome()
        // Every field of the info object is an explicit JSON null, not a missing key.
        val info = JsonParser.parseString(
            """{"info": {"cover": null, "releaseDate": null, "genre": null, "rating": null, "plot": null, "cast": null}}"""
        ).asJsonObject
        // The content is rendered straight into the test activity with no-op callbacks, outside
        // the app's navigation.
        activityForTests().setContent {
            SeriesMainInfoContent(vm.allSeriesItems.value.first(), info, vm, 1f, {}, {}, {}, {})
        }
        // "Bölümler" showing means the content composed despite the nulls.
        awaitText("Bölümler")
    }
}
