package com.os.player.ui.screens.movies

import android.view.KeyEvent.KEYCODE_BACK
import android.view.KeyEvent.KEYCODE_DPAD_CENTER
import android.view.KeyEvent.KEYCODE_DPAD_DOWN
import android.view.KeyEvent.KEYCODE_DPAD_LEFT
import android.view.KeyEvent.KEYCODE_DPAD_RIGHT
import androidx.lifecycle.ViewModelProvider
import com.os.player.LaunchedAppTest
import com.os.player.ui.viewmodel.HomeViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The movies screen from the start, signed in as ahmet against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class MoviesScreenTest : LaunchedAppTest() {
    private lateinit var home: HomeViewModel

    /** Today's sync counts as done, so the first open of the movies syncs them on demand. */
    private fun open(pin: String? = null, editProtected: Boolean = false) {
        logIn()
        runBlocking {
            session.saveUpdateTimestamp(System.currentTimeMillis())
            pin?.let { session.saveParentalPin(it) }
            session.saveParentalEditProtected(editProtected)
        }
        home = ViewModelProvider(launch())[HomeViewModel::class.java]
        closeUpdatePopup()
        until { route == "dashboard" }
        navigate("movies")
        awaitText("Son Vagon")
    }

    private fun lines() = screen().lines().map { it.removePrefix("> ").trim() }

    /** Waits for a line of the screen (an element's texts joined by " | "). */
    private fun awaitLine(line: String) = try { until { line in lines() } } catch (e: IllegalStateException) {
        throw AssertionError("\"$line\" not shown on route $route:\n${screen()}", e)
    }

    /** The grid's titles, in the order they are laid out. */
    private fun grid() = texts().filter { it in TITLES }

    /** Waits for the grid to show titles (the lists are built off the main thread). */
    private fun expectGrid(titles: List<String>) {
        runCatching { until { grid() == titles } }
        assertEquals(titles, grid())
    }

    /** A click on the last element showing text: a dialog's over the screen's. */
    private fun clickLast(text: String) = click(text, screen().lines().count { it.contains(text) }.coerceAtLeast(1) - 1)

    /** The player's position on screen in seconds, once it shows the length of the 24-second sample. */
    private fun position(): Int? = texts().firstNotNullOfOrNull { Regex("(\\d\\d):(\\d\\d) / 00:24").matchEntire(it) }
        ?.destructured?.let { (minutes, seconds) -> minutes.toInt() * 60 + seconds.toInt() }

    /** Back leaves the player's controls first, then the player, for what shows [shown]. */
    private fun closePlayer(shown: String) {
        repeat(3) { if (shown !in texts()) press(KEYCODE_BACK) }
        awaitText(shown)
    }

    private fun pin(value: String) {
        type(value)
        click("PIN ile Gir")
    }

    @Test
    fun opensCategoriesWithCountsTheChosenGridSearchAndSort() {
        open()
        assertTrue(lines().containsAll(listOf("Tüm Filmler | 8", "Favoriler | 0", "Son İzlenenler | 0", "Son Eklenenler | 0",
            "AKSIYON | 3", "KOMEDI | 2", "DRAM | 3")))
        expectGrid(TITLES_BY_DATE)
        // The focus starts on "all"; held on a category for a second, it chooses it.
        press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN)
        idle(1200)
        expectGrid(listOf("Tatil Planı", "Komşu Kavgası"))

        click("Sırala")
        click("A-Z")
        expectGrid(listOf("Komşu Kavgası", "Tatil Planı"))
        click("Tüm Filmler")
        click("Sırala")
        click("Puan")
        expectGrid(listOf("Kayıp Harita", "Son Vagon", "Büyük Sınav", "Sessiz Liman", "Gece Yarısı Operasyonu", "Tatil Planı", "Komşu Kavgası", "Dağ Evi"))
        click("Sırala")
        click("Z-A")
        expectGrid(TITLES_BY_DATE.sortedDescending())

        click("Ara")
        type("vagon")
        clickLast("Ara")
        expectGrid(listOf("Son Vagon"))
        // Back clears the search first.
        press(KEYCODE_BACK)
        expectGrid(TITLES_BY_DATE.sortedDescending())
    }

    @Test
    fun showsTheServersInfoWithTmdbsCastTrailersAndMedia() {
        open()
        click("Son Vagon")
        awaitText("Kemal")
        assertTrue(texts().containsAll(listOf("Deniz Aksoy", "Kemal", "Resmi Fragman", "Oyuncular", "Fragmanlar", "Medya", "Yönetmen: Selin Tan")))
        click("Resmi Fragman")
        awaitText("YouTube'dan İzle")
        clickLast("İptal")
        press(KEYCODE_BACK)
        // 1003 has no TMDB id: its IMDb id finds it.
        click("Kayıp Harita")
        awaitText("Defne")
    }

    @Test
    fun playsFromTheStreamUrlAndResumesOrStartsOver() {
        open()
        click("Son Vagon")
        click("Şimdi İzle")
        // The stand-in serves the 24-second sample for the movie's URL.
        assertTrue(await { position() } < 5)
        closePlayer("Şimdi İzle")
        press(KEYCODE_BACK)
        awaitLine("Son İzlenenler | 1")
        click("Son İzlenenler")
        expectGrid(listOf("Son Vagon"))

        // Left 12 s into the movie (the player saves the position this way), it asks on the next play.
        home.updateMovieProgress(1001, 12_000)
        idle(500)
        click("Son Vagon")
        awaitText("Kaldığın Yerden Devam Et (00:12)")
        click("Kaldığın Yerden Devam Et (00:12)")
        assertTrue(await { position() } >= 12)
        // A recent movie plays without its details.
        closePlayer("Sırala")
        click("Son Vagon")
        click("Baştan Başlat")
        assertTrue(await { position() } < 5)
    }

    @Test
    fun playedAgainFromItsDetailsItResumesAndTheDetailsFollowTheStoredRow() {
        open()
        // Dağ Evi, the grid's first: made a favourite in its details, then played, 10 s forward, and left.
        press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER)
        awaitText("Şimdi İzle")
        press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER)
        awaitText("Favorilerden Çıkar")
        press(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_CENTER)
        await { position() }
        press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER)
        until { (position() ?: 0) >= 10 }
        closePlayer("Şimdi İzle")
        assertTrue("Favorilerden Çıkar" in texts())
        // Played again, it offers to resume where it was left; back in the grid, the focus is on its card.
        press(KEYCODE_DPAD_CENTER)
        awaitText("İzlemeye Devam Et")
        press(KEYCODE_DPAD_CENTER)
        assertTrue(await { position() } >= 10)
        closePlayer("Şimdi İzle")
        press(KEYCODE_BACK)
        until { "> Dağ Evi" in screen().lines() }
    }

    @Test
    fun theRemoteChoosesASpeedInThePlayersPanel() {
        open()
        press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER)
        awaitText("Şimdi İzle")
        press(KEYCODE_DPAD_CENTER)
        awaitText("1.0x")
        // From play/pause past the forward buttons to the speed; the panel opens on the speed in use.
        press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER)
        until { "> Normal" in screen().lines() }
        press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER)
        awaitText("1.25x")
        assertTrue("Oynatma Hızı" !in texts())
    }

    @Test
    fun addsAndRemovesAFavourite() {
        open()
        click("Gece Yarısı Operasyonu")
        click("Favorilere Ekle")
        awaitText("Favorilerden Çıkar")
        press(KEYCODE_BACK)
        awaitLine("Favoriler | 1")
        click("Favoriler")
        expectGrid(listOf("Gece Yarısı Operasyonu"))
        click("Gece Yarısı Operasyonu")
        click("Favorilerden Çıkar")
        press(KEYCODE_BACK)
        awaitLine("Favoriler | 0")
        expectGrid(emptyList())
    }

    @Test
    fun editsCategoriesBehindThePinAndALockedOneAsksIt() {
        open(pin = "1234", editProtected = true)
        click("Düzenle")
        pin("0000")
        awaitText("Hatalı PIN, tekrar deneyin")
        pin("1234")
        click("Kategoriyi Gizle")
        click("KOMEDI")
        click("Kategoriyi Kilitle")
        click("DRAM")
        click("Kategoriyi Taşı")
        click("DRAM")
        click("AKSIYON")
        click("Kaydet")
        until { home.vodCategories.value.sortedBy { it.sortOrder }.map { it.categoryName } == listOf("Dram", "Aksiyon", "Komedi") }
        val saved = home.vodCategories.value.associateBy { it.categoryName }
        assertTrue(saved.getValue("Komedi").isHidden && saved.getValue("Dram").isLocked && !saved.getValue("Aksiyon").isLocked)
        awaitLine("DRAM | 3")
        assertTrue("KOMEDI | 2" !in lines())

        click("DRAM")
        pin("9999")
        awaitText("Hatalı PIN, tekrar deneyin")
        pin("1234")
        expectGrid(listOf("Sessiz Liman", "Kayıp Harita", "Büyük Sınav"))
    }

    @Test
    fun aLockedCategoryOnlyToastsWithoutAPin() {
        open(pin = "")
        home.updateLocalCategories(home.vodCategories.value.map { it.copy(isLocked = it.categoryName == "Dram") })
        expectGrid(TITLES_BY_DATE - setOf("Sessiz Liman", "Kayıp Harita", "Büyük Sınav"))
        click("DRAM")
        assertEquals("Ebeveyn Kontrolü menüsünden şifre belirlemelisiniz.", ShadowToast.getTextOfLatestToast())
        expectGrid(TITLES_BY_DATE - setOf("Sessiz Liman", "Kayıp Harita", "Büyük Sınav"))
    }

    @Test
    fun theFirstOpenSyncsOnlyTheMoviesOnDemand() {
        open()
        assertTrue("AKSIYON | 3" in lines())
        assertTrue(home.allSeriesItems.value.isEmpty() && home.currentLiveStreams.value.isEmpty())
    }

    private companion object {
        /** The default order: the last added first. */
        val TITLES_BY_DATE = listOf("Dağ Evi", "Sessiz Liman", "Tatil Planı", "Komşu Kavgası", "Gece Yarısı Operasyonu",
            "Son Vagon", "Kayıp Harita", "Büyük Sınav")
        val TITLES = TITLES_BY_DATE.toSet()
    }
}
