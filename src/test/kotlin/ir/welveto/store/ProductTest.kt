/*
 * Opens a product page and checks its live price, adding to the cart and the favorite toggle. It
 * then restarts the activity to see that the favorite survived and can be removed from the
 * favorites tab.
 */
package ir.welveto.store

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Test
import org.robolectric.annotation.Config

@Config(qualifiers = TALL)
class ProductTest : StoreUiTest() {
    @Test
    fun productShowsLivePriceAddsToCartAndKeepsFavorite() {
        launch()
        rule.waitForText("آویز قلب")
        click("آویز قلب")
        rule.waitForText("وزن محصول")
        // 1.8 g at 5,200,000 toman with 20% wage, 1.5% fee, 8% profit and 10% tax on wage and profit.
        rule.onAllNodesWithText("۱۲٬۵۶۰٬۳۷۱ تومان").assertCountEquals(2)
        rule.onNodeWithText("قیمت نهایی").assertExists()
        // Taps the first image; the steps after it expect the product page still in place.
        rule.onAllNodesWithContentDescription("تصویر محصول").onFirst().performClick()

        click("افزودن به سبد خرید")
        rule.waitForText("به سبد خرید افزوده شد.")
        rule.onNodeWithContentDescription("افزودن به علاقه‌مندی‌ها").performClick()
        rule.onNodeWithContentDescription("حذف از علاقه‌مندی‌ها").assertExists()

        // A fresh activity and view model, so the favorites list must come from storage.
        restart()
        tab("علاقه‌مندی‌ها")
        rule.waitForText("آویز قلب")
        rule.onNodeWithContentDescription("حذف از علاقه‌مندی‌ها").performClick()
        rule.waitForText("هنوز علاقه‌مندی ندارید")
    }
}
