package ir.welveto.store

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun homeShowsHeroProductsAndLivePrice() {
        rule.onNodeWithText("طلا، با تو می\u200cدرخشد.").assertExists()
        rule.scrollToText("آویز قلب")
        rule.scrollToText("ناموجود")
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() = StoreServer.start()
    }
}
