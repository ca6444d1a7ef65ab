/*
 * Checks the home screen against the local test server: hero text, live gold price, newest
 * products and category shortcuts. A second test points the app at a port with nothing listening,
 * to see the error message and the retry button.
 */
package ir.welveto.store

import androidx.compose.ui.test.onNodeWithText
import ir.welveto.store.presentation.StoreViewModel
import org.junit.Test
import org.robolectric.annotation.Config

@Config(qualifiers = TALL)
class HomeTest : StoreUiTest() {
    @Test
    fun homeShowsHeroLivePriceShortcutsAndProducts() {
        launch()
        rule.onNodeWithText("طلا، با تو می\u200cدرخشد.").assertExists()
        // 52,000,000 rial a gram is 5,200,000 toman.
        rule.waitForText("۵٬۲۰۰٬۰۰۰ تومان")
        // The six newest, priced live; the out-of-stock one says so.
        rule.scrollToText("آویز قلب")
        rule.scrollToText("ناموجود")
        rule.scrollToText("انگشتر طلای کلاسیک")
        // A shortcut opens the catalog on its category, children included.
        rule.scrollToText("انگشتر و حلقه")
        click("انگشتر و حلقه")
        rule.waitForText("حلقه ازدواج ساده")
        rule.onNodeWithText("گوشواره مروارید").assertDoesNotExist()
    }

    @Test
    fun homeShowsErrorWithRetryWhenStoreIsUnreachable() {
        val url = StoreServer.url
        // Loopback port 9 serves as an address with nothing listening; it is set before launch so
        // the launched app uses it.
        System.setProperty(StoreViewModel.BASE_URL_PROPERTY, "http://127.0.0.1:9")
        try {
            launch()
            rule.waitForText("ارتباط با فروشگاه برقرار نشد.")
            rule.onNodeWithText("تلاش دوباره").assertExists()
        } finally {
            // Restored in finally, so later tests in this JVM reach the server again.
            System.setProperty(StoreViewModel.BASE_URL_PROPERTY, url)
        }
    }
}
