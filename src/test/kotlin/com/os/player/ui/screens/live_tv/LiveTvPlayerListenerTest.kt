/*
 * Calls LiveTvPlayerListener's callbacks directly, with a real player from buildExoPlayer and bare
 * states for everything it writes. The test checks how its retry count moves on errors and on
 * readiness. Only the retry count, error message and stream URL states are kept as fields to be
 * set or read.
 */
package com.os.player.ui.screens.live_tv

import android.os.Looper
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.test.core.app.ApplicationProvider
import com.os.player.buildExoPlayer
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LiveTvPlayerListenerTest {
    private val retryCount = mutableIntStateOf(0)
    private val errorMessage = mutableStateOf<String?>(null)
    private val streamUrl = mutableStateOf<String?>(null)
    private val player = buildExoPlayer(ApplicationProvider.getApplicationContext())
    private val listener = LiveTvPlayerListener(
        CoroutineScope(Dispatchers.Main), player,
        mutableStateOf<Job?>(null), errorMessage, mutableStateOf(null), retryCount,
        mutableStateOf(emptyList()), mutableStateOf(emptyList()), mutableStateOf(emptyList()),
        mutableStateOf(null), mutableStateOf(null), mutableStateOf(null), mutableStateOf(""), streamUrl,
        ApplicationProvider.getApplicationContext()
    )

    /** The player released, and the state writes sent on the main looper: else Compose's dispatcher stalls the next test's app. */
    @After
    fun release() {
        player.release()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /**
     * An HTTP-status IO error as the player would report it; "503" is only its message.
     */
    private fun fail() = listener.onPlayerError(PlaybackException("503", null, PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS))

    @Test
    fun hlsErrorsSpendTheRetriesAndReadyGivesThemBack() {
        // An HLS URL, which the test name names; other URL kinds aren't covered here.
        streamUrl.value = "http://127.0.0.1/live/ahmet/ahmet123/101.m3u8"
        repeat(2) { fail() }
        // Each failure spends one retry, and readiness below sets the count back to 0.
        assertEquals(2, retryCount.intValue)
        listener.onPlaybackStateChanged(Player.STATE_READY)
        assertEquals(0, retryCount.intValue)
    }
}
