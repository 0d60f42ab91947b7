/*
 * DisposableEffect result that destroys the speech recognizer when the effect leaves composition.
 * A null recognizer is skipped, and any exception thrown by destroy is swallowed.
 */
package com.os.player.ui.screens.search

import android.speech.SpeechRecognizer
import androidx.compose.runtime.DisposableEffectResult

/**
 * Cleanup SpeechRecognizer on dispose
 */
class SearchScreenSpeechDisposable(private val speechRecognizer: SpeechRecognizer?) :
    DisposableEffectResult {
    override fun dispose() {
        try {
            speechRecognizer?.destroy()
        } catch (_: Exception) {}
    }
}
