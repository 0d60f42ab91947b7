/*
 * Shows a modal dialog that asks for the parental PIN and calls onSuccess only when the typed text
 * equals correctPin exactly. The typed text lives in the remembered inputPin state, which the
 * field, its decoration and verifyPin all read, while wrongPin decides whether the error line
 * shows. verifyPin can be reached three ways: the keyboard's Done action, the confirm button and
 * the key listener attached to the field. A wrong entry clears the field and raises the error, and
 * the next edit lowers it again.
 */
package com.os.player.ui.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.os.player.R

/** Secondary text colour of the settings dialogs. */
val SubText = Color(0xFF8A93A6)

/** Asks for the parental PIN; only [correctPin] calls [onSuccess], a wrong one is refused with a message. */
@Composable
fun PinEntryDialog(scale: Float, onSuccess: () -> Unit, onDismiss: () -> Unit, correctPin: String) {
    // Plain remember: the typed PIN and the error flag last only while the dialog is in
    // composition, so reopening it starts empty.
    val inputPin = remember { mutableStateOf("") }
    val wrongPin = remember { mutableStateOf(false) }
    // An exact string comparison, so "0123" and "123" are different PINs.
    val verifyPin = {
        if (inputPin.value == correctPin) {
            // Nothing here hides the dialog; it stays shown until the caller stops composing it.
            onSuccess()
        } else {
            wrongPin.value = true
            // Clearing the field also brings back the decoration's hint, because the decoration
            // reads this same state.
            inputPin.value = ""
        }
    }
    // Keyed on scale so the decoration is rebuilt when the size changes; it keeps the remembered
    // inputPin, so it always sees the current text.
    val fieldDecoration = remember(scale) { PinEntryFieldDecoration(scale, inputPin) }
    // Not remembered: it is rebuilt on each recomposition around the current verifyPin lambda.
    val keyListener = PinEntryVerifyKeyListener(verifyPin)
    Dialog(onDismissRequest = onDismiss) {
        val fieldFR = remember { FocusRequester() }
        // Runs once when the dialog content enters composition; runCatching absorbs the
        // IllegalStateException requestFocus throws if the requester is not attached yet.
        LaunchedEffect(Unit) { runCatching { fieldFR.requestFocus() } }
        Column(
            modifier = Modifier
                .width(360.dp * scale)
                .background(Color(0xFF16213E), RoundedCornerShape(20.dp * scale))
                .padding(24.dp * scale),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(stringResource(R.string.pin_required_title), color = Color.White, fontSize = (20 * scale).sp, fontWeight = FontWeight.Bold)
            Text(stringResource(R.string.pin_required_desc), color = SubText, fontSize = (14 * scale).sp)
            // Any edit resets wrongPin, so the error line disappears as soon as the user types
            // again. Modifier order gives outer spacing, then a fixed width, the dark box and the
            // inner padding; at scale 1.5 the field is 240dp wide with 18dp inner padding.
            BasicTextField(
                value = inputPin.value,
                onValueChange = {
                    inputPin.value = it
                    wrongPin.value = false
                },
                singleLine = true,
                textStyle = TextStyle(color = Color.White, fontSize = (22 * scale).sp, textAlign = TextAlign.Center),
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword, imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { verifyPin() }),
                cursorBrush = SolidColor(Color.White),
                decorationBox = { inner -> fieldDecoration(inner) },
                modifier = Modifier
                    .padding(vertical = 16.dp * scale)
                    .width(160.dp * scale)
                    .background(Color(0xFF0F1923), RoundedCornerShape(10.dp * scale))
                    .padding(12.dp * scale)
                    .focusRequester(fieldFR)
                    .onKeyEvent { keyListener(it) }
            )
            // Shown after a failed check until the next edit.
            if (wrongPin.value) {
                Text("Hatalı PIN, tekrar deneyin", color = Color(0xFFE57373), fontSize = (14 * scale).sp)
            }
            Row(modifier = Modifier.padding(top = 12.dp * scale), horizontalArrangement = Arrangement.spacedBy(12.dp * scale)) {
                TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) }
                // The button shares the same verifyPin lambda as Done and the key listener.
                Button(onClick = verifyPin) { Text(stringResource(R.string.pin_login_btn)) }
            }
        }
    }
}
