/*
 * Masks password input so that every character but the last shows as a bullet.
 */
package com.os.player.ui.screens.login

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import kotlin.math.max

class PasswordRevealLastTransformation : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {
        // For example, "abc" shows as "••c"; empty text stays empty, so last() never runs on it.
        val transformed = if (text.text.isEmpty()) "" else
            "•".repeat(max(0, text.text.length - 1)) + text.text.last()
        // Identity mapping holds because the output length always equals the input length.
        return TransformedText(AnnotatedString(transformed), OffsetMapping.Identity)
    }
}
