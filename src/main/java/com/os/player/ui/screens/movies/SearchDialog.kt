/*
 * Shows a modal search box that edits a local copy of the query and hands it on only when the user
 * confirms it. The local text is seeded once from query, and the text field is focused when the
 * dialog opens. The keyboard's search action and the Search button both call onQueryChange with
 * the current text, while Cancel and an outside or back dismissal call onDismiss. Neither confirm
 * path calls onDismiss, so closing the dialog after a search is left to whatever onQueryChange
 * does.
 */
package com.os.player.ui.screens.movies

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.os.player.R

/** Edits the search text, starting from [query]; Search (or the keyboard's search) hands it to [onQueryChange]. */
@Composable
fun SearchDialog(query: String, onQueryChange: (String) -> Unit, onDismiss: () -> Unit) {
    // The remember has no key, so query is read only on first composition. Typed text survives
    // recomposition, and a new query passed in while the dialog is open is not picked up.
    var text by remember { mutableStateOf(query) }
    Dialog(onDismissRequest = onDismiss) {
        // Remembered so that the same requester instance is attached to the field and used by the
        // launched effect below.
        val fieldFR = remember { FocusRequester() }
        // Runs once, when the dialog content enters composition. runCatching drops any exception
        // from requestFocus, so a failed focus leaves the field unfocused instead of crashing.
        LaunchedEffect(Unit) { runCatching { fieldFR.requestFocus() } }
        Column(
            modifier = Modifier
                .width(420.dp)
                .background(Color(0xFF16213E), RoundedCornerShape(20.dp))
                .padding(20.dp)
        ) {
            Text(stringResource(R.string.search_hint), color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            // singleLine with ImeAction.Search gives the keyboard a search key instead of a
            // newline. The text is passed as typed: it is not trimmed and not checked for being
            // empty.
            OutlinedTextField(
                value = text,
                onValueChange = { text = it },
                placeholder = { Text(stringResource(R.string.search_placeholder)) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { onQueryChange(text) }),
                colors = OutlinedTextFieldDefaults.colors(focusedTextColor = Color.White, unfocusedTextColor = Color.White),
                modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp).focusRequester(fieldFR)
            )
            Row(modifier = Modifier.align(Alignment.End), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) }
                // Does the same as the keyboard's onSearch, so both paths deliver an identical
                // string.
                Button(onClick = { onQueryChange(text) }) { Text(stringResource(R.string.search_btn)) }
            }
        }
    }
}
