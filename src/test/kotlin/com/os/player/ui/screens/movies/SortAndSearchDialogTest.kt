/*
 * Tests the movie screen's sort and search dialogs, each shown alone in a bare ComponentActivity
 * that Robolectric builds. The empty Compose rule finds that activity's content without owning it.
 * Each test puts its dialog on screen with setContent and stores whatever the dialog hands back in
 * a local variable. It then acts on a node found by its text or its edit action and checks the
 * stored value.
 */
package com.os.player.ui.screens.movies

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.os.player.ui.viewmodel.VodsSortOrder
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SortAndSearchDialogTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

    /** The dialog leaves the screen and Compose's dispatcher goes idle: else it stalls the next test's app. */
    @After
    fun close() {
        activity.setContent { }
        rule.waitForIdle()
    }

    @Test
    fun sortDialogHandsBackTheChosenOrder() {
        var chosen: VodsSortOrder? = null
        // Only the second lambda records anything; the third is passed as a no-op, so only the
        // order handed back on a click is checked.
        activity.setContent { SortDialog(VodsSortOrder.DEFAULT, { chosen = it }, {}) }
        // Clicking "Z-A" must hand back NAME_ZA, starting from DEFAULT, before any dismissal.
        rule.onNodeWithText("Z-A").performClick()
        assertEquals(VodsSortOrder.NAME_ZA, chosen)
    }

    @Test
    fun searchDialogHandsBackTheTypedQuery() {
        var query: String? = null
        activity.setContent { SearchDialog("", { query = it }, {}) }
        // onNode fails unless exactly one node matches, so the dialog must show a single editable
        // field.
        rule.onNode(hasSetTextAction()).performTextInput("matrix")
        // The typed text only comes back once "Ara" is clicked, so the query stays null until
        // then.
        rule.onNodeWithText("Ara").performClick()
        assertEquals("matrix", query)
    }
}
