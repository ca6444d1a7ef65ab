package ir.welveto.store

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import ir.welveto.store.domain.model.GoldPrice
import ir.welveto.store.infrastructure.repository.PreferencesCartRepository
import kotlin.math.abs
import org.junit.Test
import org.robolectric.annotation.Config

@Config(qualifiers = TALL)
class CartTest : StoreUiTest() {
    // The buttons on the row of a line's quantity: −, + and remove.
    private fun lineButton(quantity: String, index: Int) {
        val y = rule.onNodeWithText(quantity).fetchSemanticsNode().boundsInRoot.center.y
        rule.onAllNodes(hasClickAction()).filter(SemanticsMatcher("on the row") { abs(it.boundsInRoot.center.y - y) < 30 })[index].performClick()
    }

    private fun add(title: String) {
        tab("خانه")
        rule.waitForText(title)
        click(title)
        click("افزودن به سبد خرید")
    }

    @Test
    fun cartRepricesKeepsLinesAndChangesQuantities() {
        launch()
        // The live gold price is known before the first line is added.
        rule.waitForText("۵٬۲۰۰٬۰۰۰ تومان")
        add("انگشتر طلای کلاسیک")
        click("افزودن به سبد خرید")
        add("آویز قلب")
        tab("سبد خرید")
        rule.waitForText("تعداد کالا: ۳")
        // Added lines take the live price at once: the ring, 2.5 g at 5,200,000 toman.
        rule.onNodeWithText("۱۶٬۰۴۷٬۱۳۵ تومان").assertExists()
        rule.onNodeWithText("جمع سبد: ۴۴٬۶۵۴٬۶۴۱ تومان").assertExists()

        // A stored cart priced at another gold price is re-priced live at start.
        scenario.close()
        PreferencesCartRepository(ApplicationProvider.getApplicationContext()).reprice(GoldPrice(4_000_000.0, 3_900_000.0, 1.5, ""))
        launch()
        tab("سبد خرید")
        rule.waitForText("جمع سبد: ۴۴٬۶۵۴٬۶۴۱ تومان")
        lineButton("۲", 1)
        rule.waitForText("تعداد کالا: ۴")
        // − at quantity 1 removes the line.
        lineButton("۱", 0)
        rule.waitForText("تعداد کالا: ۳")
        rule.onNodeWithText("آویز قلب").assertDoesNotExist()
        click("حذف")
        rule.waitForText("سبد خرید شما خالی است")
    }
}
