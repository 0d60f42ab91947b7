/*
 * Drives the search screen of the launched, signed-in and synced app through typing, tabs, D-pad
 * keys and a shadowed speech recognizer. It checks what each tab finds and where a result leads.
 * Each test must call openSearch first: it waits for the synced lists before routing to search, so
 * every query runs over whole lists. Results are read back as on-screen texts. Playback is read
 * from the stream URI of the first player found in the app's window views. Rows are hidden or
 * locked, and progress stored, through HomeViewModel itself.
 */
package com.os.player.ui.screens.search

import android.os.Bundle
import android.speech.SpeechRecognizer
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
import com.os.player.R
import com.os.player.ui.viewmodel.HomeViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SearchScreenTest : LaunchedAppTest() {
    private fun string(id: Int) = context.getString(id)

    /** Signed in, the opening sync done, on the search screen with the focus in its field. */
    private fun openSearch(): HomeViewModel {
        logIn()
        val home = ViewModelProvider(launch())[HomeViewModel::class.java]
        closeUpdatePopup()
        // Waits for the full fixture counts and the end of syncing; without this, a query could
        // run over partly loaded lists and miss rows.
        until { home.allLiveStreams.value.size == 8 && home.allSeriesItems.value.size == 5 && !home.isSyncing.value }
        navigate("search")
        // The minimum-length hint marks the screen as open with an empty query, and it is where
        // typing lands.
        awaitText(string(R.string.search_min_chars))
        return home
    }

    /**
     * Walks the view tree depth first. A PlayerView with no player falls through to its children,
     * since it is itself a ViewGroup, and the result is null when no view holds a player.
     */
    private fun View.player(): Player? = (this as? PlayerView)?.player
        ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).player() } }

    /** What the app's player plays. */
    private fun playing(): String? = windows().firstNotNullOfOrNull { it.player() }?.currentMediaItem?.localConfiguration?.uri?.toString()

    @Test
    fun searchesEachTabByName() {
        openSearch()
        // One letter does not search. Even after half a second, "a" shows no channel, while "ar"
        // does.
        type("a")
        idle(500)
        assertFalse("Spor Arena" in texts())
        type("r")
        awaitText("Spor Arena")
        // Filtering keeps every occurrence in screen order, so equality proves each name shows
        // once, with Spor Arena above Tarih Kanalı.
        assertEquals(listOf("Spor Arena", "Tarih Kanalı"), texts().filter { it == "Spor Arena" || it == "Tarih Kanalı" })
        // The query "ar" carries over to each tab, which searches its own kind.
        click(string(R.string.movies))
        awaitText("Kayıp Harita")
        awaitText("Gece Yarısı Operasyonu")
        click(string(R.string.series))
        awaitText("Rüzgarlı Tepe")
        awaitText("Kod Adı: Martı")
        // "arz" matches nothing on the series tab, so the empty-results text shows.
        type("z")
        awaitText(string(R.string.search_no_results))
    }

    @Test
    fun rowsTheListsHideAreNotFound() {
        val home = openSearch()
        // SPOR hidden (Spor Arena), DRAM locked (Kayıp Harita): their rows are hidden with them; Kod Adı: Martı hidden itself.
        home.updateLocalCategories(home.liveCategories.value.map { it.copy(isHidden = it.categoryName == "Spor") })
        home.updateLocalCategories(home.vodCategories.value.map { it.copy(isLocked = it.categoryName == "Dram") })
        home.updateLocalSeries(home.allSeriesItems.value.filter { it.seriesId == 5002 }.map { it.copy(isHidden = true) })
        // Waits for the category changes to reach the rows' own isHidden flags before searching,
        // or the hidden rows could still show.
        until {
            home.allLiveStreams.value.single { it.streamId == 201 }.isHidden && home.allVodStreams.value.single { it.streamId == 1003 }.isHidden &&
                home.allSeriesItems.value.single { it.seriesId == 5002 }.isHidden
        }
        type("ar")
        awaitText("Tarih Kanalı")
        // Only Tarih Kanalı is left of the two live channels that matched "ar" before.
        assertFalse("Spor Arena" in texts())
        // Into the results and up to the tabs: Diziler, then Filmler.
        press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_UP)
        // Focus goes from the results back up to the tabs row, so the tabs are switched by key
        // here, not by click.
        pressUntilFocused(KEYCODE_DPAD_RIGHT, "Diziler")
        press(KEYCODE_DPAD_CENTER)
        awaitText("Rüzgarlı Tepe")
        assertFalse("Kod Adı: Martı" in texts())
        pressUntilFocused(KEYCODE_DPAD_LEFT, "Filmler")
        press(KEYCODE_DPAD_CENTER)
        awaitText("Gece Yarısı Operasyonu")
        assertFalse("Kayıp Harita" in texts())
    }

    @Test
    fun theRecognizersResultFillsTheQueryAndItsErrorIsShown() {
        openSearch()
        click(string(R.string.voice_search))
        // The shadow of the recognizer created by the click, whose callbacks the test fires by
        // hand.
        val recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        recognizer.triggerOnReadyForSpeech(Bundle())
        awaitText(string(R.string.search_voice_prompt))
        // Two candidates come back; only the first, "Kanal", becomes the query, and it finds Kanal
        // Bir.
        recognizer.triggerOnResults(Bundle().apply {
            putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("Kanal", "Kanat"))
        })
        awaitText("Kanal Bir")
        assertTrue("Kanal" in texts())

        click(string(R.string.voice_search))
        // The error goes to the second listening session started by the click above, on the same
        // recognizer.
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NETWORK)
        idle()
        assertEquals(string(R.string.search_voice_error), ShadowToast.getTextOfLatestToast())
        // After the error the listening prompt is gone and only the toast reports it.
        assertFalse(string(R.string.search_voice_prompt) in texts())
    }

    @Test
    fun aChannelResultPlaysAndZapsThroughTheResults() {
        openSearch()
        // "na" matches Kanal Bir, Spor Arena and Tarih Kanalı, and these results become the list
        // the player zaps through.
        type("na")
        awaitText("Tarih Kanalı")
        click("Kanal Bir")
        // The result list has been replaced by the player, whose info bar names only the current
        // channel.
        until { "Tarih Kanalı" !in texts() && "Kanal Bir" in texts() }
        // The info bar's now and next, from the channel's short EPG.
        until { texts().count { it in listOf("Sabah Haberleri", "Gündem", "Öğle Kuşağı", "Akşam Haberleri") } == 2 }
        press(KEYCODE_DPAD_DOWN)
        awaitText("Spor Arena")
        // The current channel moves with each zap: the next one after Spor Arena, then round the list.
        press(KEYCODE_DPAD_DOWN)
        awaitText("Tarih Kanalı")
        // The stream URI's end confirms the player itself switched streams, not just the shown
        // name.
        until { playing()?.endsWith("/ahmet/ahmet123/302") == true }
        // Down from the last result wraps round to the first, and Up goes back to the last.
        press(KEYCODE_DPAD_DOWN)
        awaitText("Kanal Bir")
        press(KEYCODE_DPAD_UP)
        awaitText("Tarih Kanalı")
    }

    @Test
    fun aChannelResultThatIsNoMediaIsRetriedAndThenShowsItsError() {
        openSearch()
        type("bilim")
        awaitText("Bilim Dünyası")
        pressUntilFocused(KEYCODE_DPAD_DOWN, "Bilim Dünyası")
        press(KEYCODE_DPAD_CENTER)
        awaitText("⚠️ Yayın Yüklenemedi: Bilinmeyen Hata: ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED")
        // After the error the player stays idle, with no stream loaded.
        assertEquals(Player.STATE_IDLE, windows().firstNotNullOf { it.player() }.playbackState)
    }

    @Test
    fun aMovieResultOpensItsDetailsOffersToResumeAndSavesItsProgress() {
        val home = openSearch()
        // A stored position of 6000 ms shows in the resume offer as (00:06).
        home.updateMovieProgress(1003, 6000L)
        until { home.allVodStreams.value.first { it.streamId == 1003 }.lastPosition == 6000L }
        type("ar")
        click(string(R.string.movies))
        awaitText("Kayıp Harita")
        click("Kayıp Harita")
        awaitText(string(R.string.action_watch_now))
        click(string(R.string.action_watch_now))
        awaitText(string(R.string.continue_watching))
        assertTrue("${string(R.string.player_resume_position)} (00:06)" in texts())
        click(string(R.string.player_start_over))
        until { playing()?.endsWith("/movie/ahmet/ahmet123/1003.mp4") == true }
        // Back hides the player's controls first, then closes it, which saves where it stopped.
        repeat(3) { if (string(R.string.action_watch_now) !in texts()) press(KEYCODE_BACK) }
        awaitText(string(R.string.action_watch_now))
        // Starting over from zero and then leaving saves a position below the 6000 ms stored
        // before.
        until { home.allVodStreams.value.first { it.streamId == 1003 }.lastPosition!! < 6000L }
    }

    @Test
    fun aSeriesResultPlaysAnEpisodeOfItsListAndGoesOnToTheNext() {
        val home = openSearch()
        type("ar")
        click(string(R.string.series))
        awaitText("Rüzgarlı Tepe")
        click("Rüzgarlı Tepe")
        awaitText(string(R.string.series_episodes_more))
        // The episodes list opens through its "more" entry before an episode can be picked.
        click(string(R.string.series_episodes_more))
        awaitText("Rüzgarlı Tepe - S01E02 - Miras")
        click("Rüzgarlı Tepe - S01E02 - Miras")
        until { playing()?.endsWith("/series/ahmet/ahmet123/50012.mp4") == true }
        // At its end (the last half second of the 24-second sample) the player offers the next episode of the season.
        val player = windows().firstNotNullOf { it.player() }
        until { player.playbackState == Player.STATE_READY }
        // Seeking to half a second before the end has to wait for STATE_READY, when the duration
        // is known.
        player.seekTo(player.duration - 500)
        awaitText(string(R.string.player_play_now))
        click(string(R.string.player_play_now))
        until { playing()?.endsWith("/series/ahmet/ahmet123/50013.mp4") == true }
        // The focus is back in the player: Back leaves its controls first, then the player.
        repeat(3) { if (playing() != null) press(KEYCODE_BACK) }
        // The next episode, 50013, is saved as the series' last watched one once the player is
        // closed.
        until { runBlocking { home.getLastWatchedEpisode(5001) }?.episodeId == "50013" }
    }
}
