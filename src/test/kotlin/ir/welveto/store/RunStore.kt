/*
 * Launches MainActivity on a fixed phone-sized screen with native graphics, waits for a price,
 * then prints the semantics tree and writes a PNG of the window. The server is started once before
 * the class, so the activity finds its address at launch.
 */
package ir.welveto.store

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import java.io.File
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command (not part of the test run): MainActivity against the store's
 * stand-in, printing what the screen shows and saving a screenshot.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class RunStore {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        // Any text containing the toman unit means prices have arrived.
        rule.waitForText("تومان", substring = true)
        // Int.MAX_VALUE prints the tree at full depth.
        println(rule.onRoot().printToString(Int.MAX_VALUE))
        val file = File("target/store-home.png")
        // Draws on the UI thread, where the decor view has its laid-out size; the path is relative
        // to the working directory.
        rule.runOnUiThread {
            val view = rule.activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("Screenshot: ${file.absolutePath}")
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() = StoreServer.start()
    }
}
