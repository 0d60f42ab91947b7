/*
 * Plays media from StubServer in VideoPlayerScreen, composed in a Robolectric activity on a
 * landscape 960×540 dp screen, and drives it by its controls' content descriptions and texts.
 * player() reaches the Media3 Player through the PlayerView in the activity's view tree. waitFor
 * moves real time, the main looper and the compose clock together, because playback, state updates
 * and the screen's timers each depend on one of them.
 */
package com.os.player.player

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import com.os.player.stubs.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class VideoPlayerScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    private val media = StubServer.start().baseUrl

    /**
     * Depth-first search of the view tree; returns the first PlayerView found, or null.
     */
    private fun View.playerView(): PlayerView? = this as? PlayerView
        ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).playerView() } }

    /**
     * Throws a NullPointerException until the screen has added its PlayerView and given it a
     * player.
     */
    private fun player(): Player = activity.window.decorView.playerView()!!.player!!

    /** Lets the player's threads, the main looper and the compose clock run until [done]. */
    private fun waitFor(done: () -> Boolean) {
        // Up to 400 rounds, each 50 ms on the looper and on the compose clock: about 20 s of
        // simulated time before it fails.
        repeat(400) {
            if (done()) return
            // The real sleep gives the player's own threads time, which idling the looper does
            // not.
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            rule.mainClock.advanceTimeBy(50)
        }
        throw AssertionError("timed out")
    }

    @Test
    fun playsAMovieFromItsStartPositionAndReportsProgressOnClose() {
        val progress = mutableListOf<Long>()
        var closed = false
        activity.setContent {
            VideoPlayerScreen(
                url = media + "movie/ahmet/ahmet123/1001.mp4",
                title = "Son Vagon",
                startPosition = 1000L,
                onProgressUpdate = { progress += it },
                onClose = { closed = true }
            )
        }
        waitFor { player().playbackState == Player.STATE_READY && player().isPlaying }
        // Playback starts at the given 1000 ms, not at zero.
        assertTrue(player().currentPosition >= 1000L)

        rule.onNodeWithContentDescription("Duraklat").performClick()
        waitFor { !player().isPlaying }
        rule.onNodeWithContentDescription("1 sn Geri").performClick()
        // While paused, the position gets below 1000 ms only through the rewind button.
        waitFor { player().currentPosition < 1000L }

        val position = player().currentPosition
        rule.onNodeWithContentDescription("Geri").performClick()
        assertTrue(closed)
        // Closing reports the position exactly once, and nothing else was reported while the movie
        // played.
        assertEquals(listOf(position), progress)
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun pickedAndEndedEpisodesMoveOnToTheNextOne() {
        // A state, so that onNextEpisode's write recomposes the screen with episode 50012.
        val url = mutableStateOf(media + "series/ahmet/ahmet123/50011.mp4")
        val picked = mutableListOf<Int>()
        activity.setContent {
            VideoPlayerScreen(
                url = url.value,
                title = "Rüzgarlı Tepe",
                subtitle = "Dönüş",
                startFullscreen = true,
                episodes = listOf("Bölüm 1: Dönüş" to 0L, "Bölüm 2: Miras" to 0L),
                onEpisodeSelected = { index, _ -> picked += index },
                onNextEpisode = { url.value = media + "series/ahmet/ahmet123/50012.mp4" },
                onClose = {}
            )
        }
        rule.onRoot().performKeyInput { pressKey(Key.DirectionCenter) }
        rule.onNodeWithContentDescription("Bölümler").performClick()
        rule.onNodeWithText("Bölüm 2: Miras", substring = true).performClick()
        // The pick reports the zero-based index of "Bölüm 2: Miras" and leaves the URL alone, so
        // 50011 keeps playing below.
        assertEquals(listOf(1), picked)

        // The last half second of the 24-second sample.
        waitFor { player().playbackState == Player.STATE_READY }
        player().seekTo(player().duration - 500)
        waitFor { player().playbackState == Player.STATE_ENDED }
        // At the end the screen counts down; advancing the compose clock by the full 10 s lets
        // onNextEpisode run.
        rule.onNodeWithText("10 saniye sonra").assertExists()
        rule.mainClock.advanceTimeBy(10_000)
        waitFor { player().currentMediaItem?.localConfiguration?.uri.toString().endsWith("50012.mp4") }
        waitFor { player().isPlaying }
    }

    @Test
    fun aMissingStreamEndsInTheErrorTextsAfterItsRetries() {
        activity.setContent {
            VideoPlayerScreen(url = media + "movie/ahmet/ahmet123/9999.mp4", title = "Yok", onClose = {})
        }
        // onAllNodesWithText gives an empty list while the text is absent, where onNodeWithText
        // would fail at once.
        waitFor { rule.onAllNodesWithText("Yayın bulunamadı").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Oynatma başarısız").assertExists()
    }
}
