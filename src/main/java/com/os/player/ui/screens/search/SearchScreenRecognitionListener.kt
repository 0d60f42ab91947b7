/*
 * RecognitionListener that mirrors the recognizer's listening status into isListening and feeds
 * recognized text into the SearchViewModel query. Partial and final results both replace the query
 * with their first non-blank match, so the search updates while the user speaks. Errors clear the
 * flag and show a short toast.
 */
package com.os.player.ui.screens.search

import android.content.Context
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.SpeechRecognizer
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.os.player.R
import com.os.player.ui.viewmodel.SearchViewModel

/**
 * Speech recognition listener - results push into SearchViewModel.
 */
class SearchScreenRecognitionListener(
    private val isListening: MutableState<Boolean>,
    private val context: Context,
    private val viewModel: SearchViewModel
) : RecognitionListener {

        override fun onReadyForSpeech(params: Bundle?) {
            isListening.value = true
        }

        override fun onBeginningOfSpeech() {}
        override fun onRmsChanged(rmsdB: Float) {}
        override fun onBufferReceived(buffer: ByteArray?) {}

        override fun onEndOfSpeech() {
            isListening.value = false
        }

        override fun onError(error: Int) {
            isListening.value = false
            // Timeout and no-match share one hard-coded message and a missing permission gets
            // another. Every other error code uses the search_voice_error string resource.
            val msg = when (error) {
                SpeechRecognizer.ERROR_SPEECH_TIMEOUT,
                SpeechRecognizer.ERROR_NO_MATCH -> "Ses algilanamadi, tekrar deneyin"
                SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> "Mikrofon izni gerekli"
                else -> context.getString(R.string.search_voice_error)
            }
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        }

        /**
         * A null bundle, an empty match list or blank text leaves the query as it is.
         */
        override fun onResults(results: Bundle?) {
            isListening.value = false
            val matches = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
            val text = matches?.getOrNull(0)
            if (!text.isNullOrBlank()) {
                viewModel.onSearchQueryChange(text)
            }
        }

        /**
         * This does not touch isListening, which only the ready, end-of-speech, error and
         * final-result callbacks change.
         */
        override fun onPartialResults(partialResults: Bundle?) {
            val matches = partialResults?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
            val text = matches?.getOrNull(0)
            if (!text.isNullOrBlank()) {
                viewModel.onSearchQueryChange(text)
            }
        }

        override fun onEvent(eventType: Int, params: Bundle?) {}
    }
