package ir.welveto.store

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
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
        add("انگشتر طلای کلاسیک")
        click("افزودن به سبد خرید")
        add("آویز قلب")
        tab("سبد خرید")
        rule.waitForText("تعداد کالا: ۳")
        rule.onNodeWithText("جمع سبد: ۳۸٬۸۰۰٬۰۰۰ تومان").assertExists()

        // A gold price refresh prices the lines live: the ring, 2.5 g at 5,200,000 toman.
        tab("خانه")
        click("به‌روزرسانی نرخ طلا")
        tab("سبد خرید")
        rule.waitForText("۱۶٬۰۴۷٬۱۳۵ تومان")
        rule.onNodeWithText("جمع سبد: ۴۴٬۶۵۴٬۶۴۱ تومان").assertExists()

        restart()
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
