package com.os.player.ui.screens.movies

import android.os.SystemClock
import android.view.InputDevice
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.activity.compose.setContent
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.test.platform.app.InstrumentationRegistry
import com.os.player.ui.viewmodel.HomeViewModel
import com.os.player.ui.viewmodel.ViewModelTest

// TEMPORARY until the start branch lands (LaunchedAppTest)
abstract class TempBase : ViewModelTest() {
    lateinit var home: HomeViewModel
    fun openMovies() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        home = viewModel()
        println("DBG test vm=" + System.identityHashCode(home) + " cats=" + home.vodCategories.value.size); (activityForTests() as androidx.activity.ComponentActivity).setContent { MoviesScreen(home) }
        idle()
    }
    fun idle(ms: Long = 300) {
        val end = SystemClock.uptimeMillis() + ms
        until { SystemClock.uptimeMillis() >= end }
    }
    fun awaitText(text: String) = try { until { text in texts() } } catch (e: IllegalStateException) { println("AWAIT FAILED " + text + " cur=" + home.currentVodStreams.value.size + " all=" + home.allVodStreams.value.size + " cats=" + home.vodCategories.value.size + " loading=" + home.isVodLoading.value + " syncing=" + home.isSyncing.value + "\n" + screen()); throw e }
    fun windows(): List<View> = WindowManagerGlobal.getInstance().let { wm -> wm.viewRootNames.map { wm.getRootView(it) } }
    private fun View.composeRoots(): List<ViewRootForTest> = if (this is ViewRootForTest) listOf(this)
        else (this as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).composeRoots() } }.orEmpty()
    private fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }
    @OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
    private fun nodes(merged: Boolean): List<SemanticsNode> = windows().flatMap { it.composeRoots() }.onEach { it.measureAndLayoutForTest() }.flatMap {
        (if (merged) it.semanticsOwner.rootSemanticsNode else it.semanticsOwner.unmergedRootSemanticsNode).all()
    }
    private fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
        listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text)
    fun texts(): List<String> = nodes(merged = false).flatMap { it.texts() }
    fun screen(): String = nodes(merged = true).mapNotNull { node ->
        val focused = node.config.getOrNull(SemanticsProperties.Focused) == true
        (if (focused) node.all().flatMap { it.texts() } else node.texts())
            .takeIf { it.isNotEmpty() }?.joinToString(" | ")?.let { (if (focused) "> " else "  ") + it }
    }.joinToString("\n")
    fun press(keyCode: Int) {
        val window = windows().last()
        val time = SystemClock.uptimeMillis()
        val (down, up) = listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).map {
            KeyEvent(time, time, it, keyCode, 0, 0, 1, 0, 0, InputDevice.SOURCE_DPAD)
        }
        val handled = window.dispatchKeyEvent(down)
        window.dispatchKeyEvent(up)
        if (!handled && window.findFocus() == null) window.restoreDefaultFocus()
        idle()
    }
    fun press(vararg keyCodes: Int) = keyCodes.forEach { press(it) }
    fun type(text: String) {
        val field = nodes(merged = false).single { it.config.getOrNull(SemanticsProperties.Focused) == true }
        field.config[SemanticsActions.InsertTextAtCursor].action!!(AnnotatedString(text))
        idle()
    }
}
