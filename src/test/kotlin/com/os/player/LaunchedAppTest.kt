package com.os.player

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.InputDevice
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.runtime.tooling.CompositionData
import androidx.compose.runtime.tooling.CompositionGroup
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.platform.isDebugInspectorInfoEnabled
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.navigation.NavHostController
import androidx.test.platform.app.InstrumentationRegistry
import com.os.player.ui.viewmodel.ViewModelTest
import java.time.Duration
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/**
 * The app from the start: MainActivity launched as a launcher launches it, on the real App and
 * Hilt graph, against the stand-in server, from empty settings and database (ViewModelTest; its
 * logIn() before launch() gives a saved session), on a TV's 1920x1080 screen.
 * Driven as a remote and a keyboard drive it; read through its semantics, as accessibility reads it.
 */
@Config(qualifiers = "w960dp-h540dp-xhdpi")
abstract class LaunchedAppTest : ViewModelTest() {
    private lateinit var activity: ActivityController<MainActivity>

    fun launch(): MainActivity {
        // Compose then keeps each composition's slot table on its view: navController reads it.
        isDebugInspectorInfoEnabled = true
        // A TV has no touch screen: its windows start out of touch mode and give focus to a view.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        val launcherIntent = Intent.makeMainActivity(ComponentName(context, MainActivity::class.java))
        activity = Robolectric.buildActivity(MainActivity::class.java, launcherIntent).setup()
        idle()
        return activity.get()
    }

    /** Closes the app and lets Compose's main-thread dispatcher finish, so that the next test's app runs. */
    @After
    fun close() {
        if (::activity.isInitialized) activity.pause().stop().destroy()
        idle(1000)
    }

    /** Runs the app for ms: its main looper and clock in step with real time, which the server's answers take. */
    fun idle(ms: Long = 300) = repeat((ms / 20).toInt()) {
        composeRoots()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(20)
    }

    fun awaitText(text: String) = try { until { text in texts() } } catch (e: IllegalStateException) {
        throw AssertionError("\"$text\" not shown on route $route:\n${screen()}", e)
    }

    /** The windows' root views, the activity's first, a dialog's after it. */
    fun windows(): List<View> = WindowManagerGlobal.getInstance().let { wm -> wm.viewRootNames.map { wm.getRootView(it) } }

    private fun View.composeRoots(): List<ViewRootForTest> = if (this is ViewRootForTest) listOf(this)
        else (this as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).composeRoots() } }.orEmpty()

    private fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }

    /** The windows' Compose views, measured and laid out as a device's frame does before it draws. */
    @OptIn(ExperimentalComposeUiApi::class)
    private fun composeRoots() = windows().flatMap { it.composeRoots() }.onEach { it.measureAndLayoutForTest() }

    fun nodes(merged: Boolean): List<SemanticsNode> = composeRoots().flatMap {
        (if (merged) it.semanticsOwner.rootSemanticsNode else it.semanticsOwner.unmergedRootSemanticsNode).all()
    }

    private fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
        listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text)

    /** Every text on screen (the dialogs' too), one string each. */
    fun texts(): List<String> = nodes(merged = false).flatMap { it.texts() }

    /** The screen's texts, one line per element, the focused one marked with '>' (with what it holds). */
    fun screen(): String = nodes(merged = true).mapNotNull { node ->
        val focused = node.config.getOrNull(SemanticsProperties.Focused) == true
        (if (focused) node.all().flatMap { it.texts() } else node.texts())
            .takeIf { it.isNotEmpty() }?.joinToString(" | ")?.let { (if (focused) "> " else "  ") + it }
    }.joinToString("\n")

    /** A key pressed and released on the remote: it goes to the top window, the focused one. */
    fun press(keyCode: Int) {
        val window = windows().last()
        val (down, up) = listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).map {
            KeyEvent(it, keyCode).apply { source = InputDevice.SOURCE_DPAD; shadowOf(this).setDevice(remote) }
        }
        val handled = window.dispatchKeyEvent(down)
        window.dispatchKeyEvent(up)
        // What the window's ViewRootImpl does with a key that nothing took while nothing has focus.
        if (!handled && window.findFocus() == null) window.restoreDefaultFocus()
        idle()
    }

    fun press(vararg keyCodes: Int) = keyCodes.forEach { press(it) }

    /** Presses the key, as a user steps through the screen, until the focused element shows text. */
    fun pressUntilFocused(keyCode: Int, text: String) {
        repeat(10) {
            if (screen().lines().any { it.startsWith("> ") && text in it }) return
            press(keyCode)
        }
        throw AssertionError("\"$text\" not reached:\n${screen()}")
    }

    /** A click on the index-th clickable element that shows text (as accessibility clicks it). */
    fun click(text: String, index: Int = 0) {
        nodes(merged = true).filter { text in it.texts() && SemanticsActions.OnClick in it.config }[index]
            .config[SemanticsActions.OnClick].action!!()
        idle()
    }

    /** Cancels the update popup, which opens on the first screen after the splash (the stand-in has 1.2.0). */
    fun closeUpdatePopup() {
        awaitText(context.getString(R.string.update_available_title))
        click(context.getString(R.string.cancel))
        until { context.getString(R.string.update_available_title) !in texts() }
    }

    /** Text typed into the focused field (the top window's, a dialog's over the activity's). */
    fun type(text: String) {
        val field = nodes(merged = false).last {
            it.config.getOrNull(SemanticsProperties.Focused) == true && SemanticsActions.InsertTextAtCursor in it.config
        }
        field.config[SemanticsActions.InsertTextAtCursor].action!!(AnnotatedString(text))
        idle()
    }

    /** The app's NavHostController, found in the composition's slot table. */
    val navController: NavHostController get() {
        fun find(groups: Iterable<CompositionGroup>): NavHostController? = groups.firstNotNullOfOrNull { group ->
            group.data.firstNotNullOfOrNull { it as? NavHostController } ?: find(group.compositionGroups)
        }
        @Suppress("UNCHECKED_CAST")
        val tables = (windows().first().composeRoots().first() as View)
            .getTag(androidx.compose.ui.R.id.inspection_slot_table_set) as Set<CompositionData>
        return tables.firstNotNullOf { find(it.compositionGroups) }
    }

    val route: String? get() = navController.currentDestination?.route

    fun navigate(route: String) {
        navController.navigate(route)
        idle()
    }

    /** The remote control the keys come from. */
    private val remote = InputDevice.Builder().setId(1).setName("remote").setSources(InputDevice.SOURCE_DPAD).build()
}
