/*
 * Drives the store tab's catalog through the UI against the local test server: paging, text
 * search, category chips, and the filter dialog's price bounds, in-stock toggle and sort. Each
 * step waits for the first product tile to show an expected title, since results arrive
 * asynchronously. Clearing the search, choosing the all-products chip or clearing the filters must
 * each bring back the unfiltered first product.
 */
package ir.welveto.store

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextReplacement
import org.junit.Test

class CatalogTest : StoreUiTest() {
    /**
     * Waits up to 15 seconds until the first node mentioning a toman price carries this title, so
     * it checks order, not mere presence.
     */
    private fun firstIs(title: String) = rule.waitUntil(15_000) { hasText(title).matches(rule.firstTile().fetchSemanticsNode()) }

    private fun chip(name: String) {
        // Index 1 picks the second scrollable node as the chip row, since index 0 is used as the
        // product list; the chip must be scrolled into view before it can be clicked.
        rule.onAllNodes(hasScrollAction())[1].performScrollToNode(hasText(name))
        click(name)
    }

    @Test
    fun catalogPagesSearchesNarrowsAndFilters() {
        launch()
        tab("فروشگاه")
        firstIs("آویز قلب")
        // The stand-in serves ten a page: the eleventh, the oldest, comes with the next page.
        rule.scrollToText("گوشواره مروارید")
        // Scrolls the list back to its top so later first-tile checks see the head of the results.
        rule.onAllNodes(hasScrollAction()).onFirst().performScrollToIndex(0)

        type("جستجو در محصولات", "زنجیری")
        firstIs("دستبند زنجیری ظریف")
        rule.onNodeWithText("گردنبند زنجیری").assertExists()
        // Empties the search field so the chip filter below runs without the query.
        rule.onNodeWithText("زنجیری").performTextClearance()

        chip("گوشواره")
        firstIs("گوشواره حلقه\u200cای")
        rule.onNodeWithText("گوشواره مروارید").assertExists()
        chip("همه")
        firstIs("آویز قلب")

        // A price bound that is not a number is no bound; the dialog closes on apply. The most
        // expensive in stock under 15,000,000 comes first.
        click("فیلتر")
        rule.onNodeWithText("حداقل قیمت").performTextReplacement("ده")
        rule.onNodeWithText("حداکثر قیمت").performTextReplacement("15000000")
        // onNode fails unless exactly one toggleable node exists, so this is the dialog's single
        // switch; it is scrolled into view before the click.
        rule.onNode(isToggleable()).performScrollTo().performClick()
        rule.onNodeWithText("بیشترین قیمت").performScrollTo().performClick()
        click("اعمال")
        firstIs("انگشتر طلای کلاسیک")
        rule.onNodeWithText("فیلتر و مرتب‌سازی").assertDoesNotExist()

        click("فیلتر")
        // Clearing inside the dialog resets the filters and also closes the dialog, as the last
        // assertion checks.
        click("پاک کردن")
        firstIs("آویز قلب")
        rule.onNodeWithText("فیلتر و مرتب‌سازی").assertDoesNotExist()
    }
}
