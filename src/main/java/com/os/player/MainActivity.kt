/*
 * Hosts the whole Compose UI in a single full-screen activity whose hardware volume keys change
 * media volume. The injected SessionManager exposes the scaling factor and the device status as
 * flows. Both are collected into Compose state and passed to AppContent, so every new emission
 * recomposes the UI.
 */
package com.os.player

import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.tv.material3.MaterialTheme
import com.os.player.data.local.SessionManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {
    @Inject
    lateinit var sessionManager: SessionManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enableEdgeToEdge()
        
        // Force hardware volume keys to control the media stream
        volumeControlStream = AudioManager.STREAM_MUSIC

        // Engage immersive mode (hide status bar and navigation bar)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // Edge-to-edge drawing must be switched on before the bars are hidden, or the content
        // would leave empty space where the bars were.
        val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
        // An edge swipe shows the bars for a moment, and they hide again on their own.
        windowInsetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

        setContent {
            // This stays null until the first value arrives, so AppContent has to handle a missing
            // scaling factor.
            val scalingFactor by sessionManager.scalingFactor.collectAsState(initial = null)
            // Before the stored status is read, the first frames render with "demo".
            val deviceStatus by sessionManager.deviceStatus.collectAsState(initial = "demo")
            MaterialTheme {
                AppContent(scalingFactor = scalingFactor, deviceStatus = deviceStatus)
            }
        }
    }

    /**
     * This replaces the stored intent, so later getIntent calls return the newest launch intent
     * instead of the one that created the activity.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
    }
}
