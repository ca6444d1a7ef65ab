package ir.welveto.store

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performScrollToNode
import ir.welveto.store.presentation.StoreViewModel
import java.io.File

/**
 * Starts stubs/store_server.py once per JVM and points the app at it. The one-time codes it prints
 * are kept as system properties, since Robolectric may load this class more than once.
 */
object StoreServer {
    fun start() {
        if (System.getProperty(StoreViewModel.BASE_URL_PROPERTY) != null) return
        val process = ProcessBuilder("python3", "stubs/store_server.py", "--port", "0")
            .directory(File(System.getProperty("user.dir")))
            .redirectErrorStream(true)
            .start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val lines = process.inputStream.bufferedReader().lineSequence().iterator()
        val url = lines.next().substringAfter("listening on ")
        Thread {
            lines.forEach { line ->
                Regex("OTP for (\\S+): (\\d+)").find(line)?.let { System.setProperty("otp." + it.groupValues[1], it.groupValues[2]) }
            }
        }.apply { isDaemon = true }.start()
        System.setProperty(StoreViewModel.BASE_URL_PROPERTY, url)
    }

    fun otp(phone: String): String = System.getProperty("otp.$phone") ?: error("no code for $phone")
}

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(15_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

// Scrolls the screen's list until a node with the text is shown, waiting for it to arrive.
fun ComposeTestRule.scrollToText(text: String, substring: Boolean = false) = waitUntil(15_000) {
    runCatching { onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText(text, substring)) }.isSuccess
}
