/*
 * Collects a new parental PIN twice in two masked fields and passes it to onSave only when both
 * entries are equal and non-empty. pin1, pin2 and mismatch are remembered state shared by the
 * fields, their decorations and saveAction. A failed save clears only the confirmation field and
 * shows the mismatch line; no code here resets mismatch, so that line stays for as long as the
 * dialog is composed. Focus starts on the first field. pin2Focus is created outside the Dialog so
 * that the first field's key listener can be given it.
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.KeyEvent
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

/** Asks for the new parental PIN twice; only two equal, non-empty entries reach [onSave]. */
@Composable
fun PinSetupDialog(scale: Float, onSave: (String) -> Unit, onDismiss: () -> Unit) {
    // Plain remember, so both entries are lost when the dialog leaves composition.
    val pin1 = remember { mutableStateOf("") }
    val pin2 = remember { mutableStateOf("") }
    val mismatch = remember { mutableStateOf(false) }
    val pin2Focus = remember { FocusRequester() }
    // With "12" and "12", onSave gets "12"; with "12" and "21", or with both fields empty,
    // mismatch is set instead.
    val saveAction = {
        if (pin1.value.isNotEmpty() && pin1.value == pin2.value) {
            onSave(pin1.value)
        } else {
            mismatch.value = true
            // pin1 is kept, so after a mismatch the user only retypes the confirmation.
            pin2.value = ""
        }
    }
    // Both decorations are keyed on scale and capture their own field's state.
    val pin1Decoration = remember(scale) { PinSetupPin1FieldDecoration(scale, pin1) }
    val pin2Decoration = remember(scale) { PinSetupPin2FieldDecoration(scale, pin2) }
    // Built each composition: the first field's listener gets the second field's requester, and
    // the second field's listener gets saveAction.
    val pin1KeyListener = PinSetupPin2FocusKeyListener(pin2Focus)
    val pin2KeyListener = PinSetupSaveKeyListener(saveAction)
    Dialog(onDismissRequest = onDismiss) {
        val pin1Focus = remember { FocusRequester() }
        // Runs once on entering composition; runCatching absorbs the exception thrown while the
        // requester is not yet attached.
        LaunchedEffect(Unit) { runCatching { pin1Focus.requestFocus() } }
        Column(
            modifier = Modifier
                .width(360.dp * scale)
                .background(Color(0xFF16213E), RoundedCornerShape(20.dp * scale))
                .padding(24.dp * scale),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(stringResource(R.string.parental_lock_set_pin), color = Color.White, fontSize = (20 * scale).sp, fontWeight = FontWeight.Bold)
            Text(stringResource(R.string.settings_parental_change_pin), color = SubText, fontSize = (14 * scale).sp)
            // Enter goes on (key up) to the second field, there it saves; the keyboard's Done saves too.
            PinSetupField(pin1, scale, { inner -> pin1Decoration(inner) }, pin1Focus, { pin1KeyListener(it) }, KeyboardActions.Default)
            // Only this field has an onDone; the first field uses KeyboardActions.Default, so Done
            // there never calls saveAction.
            PinSetupField(pin2, scale, { inner -> pin2Decoration(inner) }, pin2Focus, { pin2KeyListener(it) }, KeyboardActions(onDone = { saveAction() }))
            if (mismatch.value) {
                Text("PIN'ler eşleşmiyor, tekrar deneyin", color = Color(0xFFE57373), fontSize = (14 * scale).sp)
            }
            Row(modifier = Modifier.padding(top = 12.dp * scale), horizontalArrangement = Arrangement.spacedBy(12.dp * scale)) {
                TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) }
                // Same saveAction as Done and the second field's key listener.
                Button(onClick = saveAction) { Text(stringResource(R.string.save)) }
            }
        }
    }
}

/** One of the two PIN fields: [keyListener] sees the remote's keys, [keyboardActions] the keyboard's Done. */
@Composable
private fun PinSetupField(
    pin: MutableState<String>,
    scale: Float,
    decoration: @Composable (@Composable () -> Unit) -> Unit,
    focusRequester: FocusRequester,
    keyListener: (KeyEvent) -> Boolean,
    keyboardActions: KeyboardActions
) {
    // Unlike the entry dialog's field, edits here touch only the PIN value and leave the error
    // flag alone. The key listener's Boolean result goes straight to onKeyEvent, where true
    // consumes the event. Only top padding is outside the box; at scale 1.5 that is 24dp, with a
    // 240dp width.
    BasicTextField(
        value = pin.value,
        onValueChange = { pin.value = it },
        singleLine = true,
        textStyle = TextStyle(color = Color.White, fontSize = (22 * scale).sp, textAlign = TextAlign.Center),
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword, imeAction = ImeAction.Done),
        keyboardActions = keyboardActions,
        cursorBrush = SolidColor(Color.White),
        decorationBox = decoration,
        modifier = Modifier
            .padding(top = 16.dp * scale)
            .width(160.dp * scale)
            .background(Color(0xFF0F1923), RoundedCornerShape(10.dp * scale))
            .padding(12.dp * scale)
            .focusRequester(focusRequester)
            .onKeyEvent(keyListener)
    )
}
