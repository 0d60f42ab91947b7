package com.os.player.ui.screens.movies

import android.view.KeyEvent.KEYCODE_BACK
import android.view.KeyEvent.KEYCODE_DPAD_DOWN
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The movies screen from the start, signed in as ahmet against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class MoviesScreenTest : TempBase() {
    /** The first open: no sync has run today, so the screen syncs the movies on demand. */
    private fun open(pin: String? = null, editProtected: Boolean = false) {
        logIn()
        runBlocking {
            session.saveUpdateTimestamp(System.currentTimeMillis())
            pin?.let { session.saveParentalPin(it) }
            session.saveParentalEditProtected(editProtected)
        }
        openMovies()
        awaitText("Son Vagon")
    }

    private fun lines() = screen().lines().map { it.removePrefix("> ").trim() }

    /** The grid's titles, row by row as they are drawn. */
    private fun grid() = nodes().filter { it.text() in TITLES }.sortedWith(compareBy({ it.positionInRoot.y }, { it.positionInRoot.x }))
        .map { it.text() }

    /** Waits for the grid to show titles (the lists are built off the main thread). */
    private fun expectGrid(titles: List<String>) {
        runCatching { until { grid() == titles } }
        assertEquals(titles, grid())
    }

    /** The unmerged semantics of every window, the top one's last. */
    private fun nodes(): List<SemanticsNode> {
        fun View.roots(): List<ViewRootForTest> = if (this is ViewRootForTest) listOf(this)
            else (this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).roots() } }.orEmpty()
        fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }
        return windows().flatMap { it.roots() }.flatMap { it.semanticsOwner.unmergedRootSemanticsNode.all() }
    }

    private fun SemanticsNode.text() = config.getOrNull(SemanticsProperties.Text)?.firstOrNull()?.text

    /** A click on what shows text (in the top window first), as a touch would give it. */
    private fun click(text: String) {
        generateSequence(nodes().last { it.text() == text }) { it.parent }
            .first { it.config.getOrNull(SemanticsActions.OnClick) != null }
            .config[SemanticsActions.OnClick].action!!()
        idle()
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
        Thread.sleep(1100)
        idle()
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
        click("Ara")
        expectGrid(listOf("Son Vagon"))
        // Back clears the search first.
        press(KEYCODE_BACK)
        expectGrid(TITLES_BY_DATE)
    }

    @Test
    fun showsTheServersInfoWithTmdbsCastTrailersAndMedia() {
        open()
        click("Son Vagon")
        awaitText("Kemal")
        println(screen())
        assertTrue(texts().containsAll(listOf("Deniz Aksoy", "Kemal", "Resmi Fragman", "Oyuncular", "Fragmanlar", "Medya", "Yönetmen: Selin Tan")))
        click("Resmi Fragman")
        awaitText("YouTube'dan İzle")
        click("İptal")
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
        // The stand-in serves the 2-second sample for the movie's URL.
        awaitText("0:00 / 0:02")
        press(KEYCODE_BACK)
        press(KEYCODE_BACK)
        until { "Son İzlenenler | 1" in lines() }
        click("Son İzlenenler")
        expectGrid(listOf("Son Vagon"))

        // Left 90 s into the movie (the player saves the position this way), it asks on the next play.
        home.updateMovieProgress(1001, 90_000)
        idle(500)
        click("Son Vagon")
        awaitText("Kaldığın Yerden Devam Et (1:30)")
        click("Kaldığın Yerden Devam Et (1:30)")
        println(screen())
        assertTrue(texts().any { it.startsWith("1:30 /") })
        press(KEYCODE_BACK)
        home.updateMovieProgress(1001, 90_000)
        idle(500)
        click("Son Vagon")
        click("Baştan Başlat")
        assertTrue(texts().any { it.startsWith("0:00 /") })
    }

    @Test
    fun addsAndRemovesAFavourite() {
        open()
        click("Gece Yarısı Operasyonu")
        click("Favorilere Ekle")
        awaitText("Favorilerden Çıkar")
        press(KEYCODE_BACK)
        until { "Favoriler | 1" in lines() }
        click("Favoriler")
        expectGrid(listOf("Gece Yarısı Operasyonu"))
        click("Gece Yarısı Operasyonu")
        click("Favorilerden Çıkar")
        press(KEYCODE_BACK)
        until { "Favoriler | 0" in lines() }
        expectGrid(emptyList<String>())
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
        until { "DRAM | 3" in lines() }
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
