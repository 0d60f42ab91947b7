package com.os.player

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.KeyEvent
import java.io.File
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the program: the stand-in server, then the app in its host, Robolectric (LaunchedAppTest),
 * driven by the steps given as arguments: up, down, left, right, enter (the remote's OK), back,
 * text:<typed text> ({base} stands for the stand-in server's address), wait:<seconds>. After the
 * start and after each step it prints the texts on screen and writes the screen to
 * target/launch/<n>.png (native graphics). Not a test (surefire's default includes skip it): main() runs it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch : LaunchedAppTest() {
    private val keys = mapOf(
        "up" to KeyEvent.KEYCODE_DPAD_UP, "down" to KeyEvent.KEYCODE_DPAD_DOWN,
        "left" to KeyEvent.KEYCODE_DPAD_LEFT, "right" to KeyEvent.KEYCODE_DPAD_RIGHT,
        "enter" to KeyEvent.KEYCODE_DPAD_CENTER, "back" to KeyEvent.KEYCODE_BACK
    )

    @Test
    fun run() {
        println("stand-in server: ${server.baseUrl}")
        launch()
        show(0, "start")
        System.getProperty("os.player.launch.steps", "").split("\n").filter { it.isNotBlank() }
            .forEachIndexed { index, step ->
                when {
                    step.startsWith("text:") -> type(step.removePrefix("text:").replace("{base}", server.baseUrl))
                    step.startsWith("wait:") -> idle((step.removePrefix("wait:").toDouble() * 1000).toLong())
                    else -> press(keys[step] ?: error("unknown step: $step"))
                }
                show(index + 1, step)
            }
    }

    private fun show(n: Int, step: String) {
        val windows = windows()
        val bitmap = Bitmap.createBitmap(windows[0].width, windows[0].height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        windows.forEach { it.draw(canvas) }
        val file = File("target/launch/$n.png").apply { parentFile!!.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== $n: $step ($file)\n${screen()}")
    }

    companion object {
        @JvmStatic fun main(args: Array<String>) {
            System.setProperty("os.player.launch.steps", args.joinToString("\n"))
            val result = JUnitCore.runClasses(Launch::class.java)
            result.failures.forEach { println(it.trace) }
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
