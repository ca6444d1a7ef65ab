package ir.welveto.store

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import ir.welveto.store.domain.model.IranMobile
import ir.welveto.store.infrastructure.network.WelvetoStoreApi
import ir.welveto.store.presentation.StoreViewModel
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Starts stubs/store_server.py once per JVM and points the app at it. The one-time codes it prints
 * are kept as system properties, since Robolectric may load this class more than once.
 */
object StoreServer {
    val url: String get() = System.getProperty(StoreViewModel.BASE_URL_PROPERTY)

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

    // The code printed for the phone (+98 form), waiting for the server's line to be read.
    fun otp(phone: String): String {
        repeat(50) { System.getProperty("otp.$phone")?.let { return it }; Thread.sleep(100) }
        error("no code for $phone")
    }

    // Signs in straight through the API, for tests that start signed in.
    fun token(phone: String): String = runBlocking {
        val api = WelvetoStoreApi(url)
        System.clearProperty("otp.$phone")
        api.requestOtp(phone)
        api.verifyOtp(phone, otp(phone))
    }
}

// A tall screen lays out a whole screen's list; not for dialogs with text fields, which then never
// get idle under Robolectric.
const val TALL = "w411dp-h2400dp"

/** MainActivity as a user starts it, against the store's stand-in. */
@RunWith(RobolectricTestRunner::class)
abstract class StoreUiTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    lateinit var scenario: ActivityScenario<MainActivity>

    fun launch() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    // A new activity and view model, as after the app is closed and opened again.
    fun restart() {
        scenario.close()
        launch()
    }

    fun tab(label: String) = rule.onNode(hasText(label) and hasClickAction()).performClick()

    fun click(text: String) = rule.onNodeWithText(text).performClick()

    fun type(field: String, text: String) = rule.onNodeWithText(field).performTextInput(text)

    fun signIn(phone: String) {
        val normalized = IranMobile.normalize(phone)!!
        System.clearProperty("otp.$normalized")
        tab("حساب من")
        type("شماره همراه", phone)
        click("دریافت کد ورود")
        rule.waitForText("کد تأیید")
        type("کد تأیید", StoreServer.otp(normalized))
        click("ورود به حساب")
        rule.waitForText("خروج")
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() = StoreServer.start()
    }
}

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(15_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

fun ComposeTestRule.waitForNoText(text: String) =
    waitUntil(15_000) { onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

// Scrolls the screen's list until a node with the text is shown, waiting for it to arrive.
fun ComposeTestRule.scrollToText(text: String, substring: Boolean = false) = waitUntil(15_000) {
    runCatching { onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText(text, substring)) }.isSuccess
}

fun ComposeTestRule.firstTile() = onAllNodesWithText("تومان", substring = true).onFirst()
