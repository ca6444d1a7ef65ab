/*
 * Drives the store UI end to end against StoreServer for sign-in, profile, orders and addresses,
 * using the helpers from StoreUiTest. Tests that need a signed-in customer fetch a token from
 * StoreServer and save it in SecureSession before launching. Some tests also check the server's
 * data through a direct WelvetoStoreApi client.
 */
package ir.welveto.store

import android.content.Context
import android.webkit.CookieManager
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import ir.welveto.store.domain.model.Cart
import ir.welveto.store.domain.model.CartLine
import ir.welveto.store.domain.model.CatalogFilters
import ir.welveto.store.infrastructure.network.WelvetoStoreApi
import ir.welveto.store.infrastructure.repository.SecureSession
import ir.welveto.store.presentation.persian
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

@Config(qualifiers = TALL)
class AccountTest : StoreUiTest() {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * A getter, so each use builds a fresh client for StoreServer's url.
     */
    private val api get() = WelvetoStoreApi(StoreServer.url)

    /**
     * Saving the token before launch makes the view model start signed in.
     */
    private fun signedIn(phone: String): String = StoreServer.token(phone).also { SecureSession(context).save(it) }

    @Test
    fun signInByCode() {
        launch()
        tab("حساب من")
        // A number that is too short must be rejected locally, with no code field shown.
        type("شماره همراه", "۰۹۱۲ ۳۴۵")
        click("دریافت کد ورود")
        rule.waitForText("شماره همراه معتبر نیست.")
        rule.onNodeWithText("کد تأیید").assertDoesNotExist()

        // Removes the system property kept under this number's key before a code is requested.
        System.clearProperty("otp.+989120000010")
        // Persian digits with spaces and a dash are accepted once normalized.
        rule.onNodeWithText("۰۹۱۲ ۳۴۵").performTextReplacement("۰۹۱۲ ۰۰۰-۰۰۱۰")
        click("دریافت کد ورود")
        rule.waitForText("کد شش‌رقمی ارسال‌شده به +989120000010 را وارد کنید.")
        type("کد تأیید", "12345")
        click("ورود به حساب")
        rule.waitForText("کد تأیید درست نیست.")
        // After a wrong code, resend stays disabled until the main clock moves past the wait, and
        // 61 seconds is enough for that.
        rule.onNode(hasText("ارسال مجدد", substring = true)).assertIsNotEnabled()
        rule.mainClock.advanceTimeBy(61_000)
        rule.onNodeWithText("ارسال مجدد").assertIsEnabled()
        click("ویرایش شماره")
        // The number is kept; a new code signs in.
        System.clearProperty("otp.+989120000010")
        click("دریافت کد ورود")
        rule.waitForText("کد تأیید")
        // StoreServer.otp gives the code the server expects for this number.
        type("کد تأیید", StoreServer.otp("+989120000010"))
        click("ورود به حساب")
        rule.waitForText("خروج")
        // After a restart, the saved token keeps the customer signed in.
        restart()
        tab("حساب من")
        rule.waitForText("خروج")
    }

    @Test
    fun profileSavesNameOpensLinksAndLogsOut() {
        signedIn("+989120000011")
        launch()
        tab("حساب من")
        rule.waitForText("کاربر جواهرفروشی")
        type("نام", "سارا")
        type("نام خانوادگی", "رضایی")
        click("ذخیره تغییرات")
        // Once saved, the first and last names appear together.
        rule.waitForText("سارا رضایی")
        rule.onNodeWithText("س\u200cر").assertExists()

        click("آدرس‌های تحویل")
        rule.waitForText("Addresses")
        tab("حساب من")
        click("ارسال تیکت پشتیبانی")
        rule.waitForText("Orders")
        tab("حساب من")

        // A cookie is set so that logout can be seen clearing it along with the stored token.
        CookieManager.getInstance().setCookie("https://store.example", "_medusa_jwt=x")
        click("خروج")
        rule.waitForText("دریافت کد ورود")
        assertNull(CookieManager.getInstance().getCookie("https://store.example"))
        assertNull(SecureSession(context).read())
    }

    @Test
    fun ordersComeTwentyAPage() {
        val token = signedIn("+989120000012")
        val ring = runBlocking { api.catalog(1, "rings", null, CatalogFilters()) }.products.first()
        val numbers = runBlocking {
            // With 21 orders, the first account page should hold 20 and the page at offset 20
            // should hold the last one.
            repeat(21) { api.prepareCheckout(Cart(listOf(CartLine(ring, 1))), token) }
            api.account(token, 0).orders.map { it.number } + api.account(token, 20).orders.map { it.number }
        }
        launch()
        tab("حساب من")
        click("مشاهده سفارش‌ها")
        rule.waitForText("سفارش ${numbers[0].persian()}")
        rule.scrollToText("سفارش ${numbers[19].persian()}")
        // The 21st order must not appear on the first page.
        rule.onNodeWithText("سفارش ${numbers[20].persian()}").assertDoesNotExist()
        rule.scrollToText("Next page")
        click("Next page")
        rule.waitForText("سفارش ${numbers[20].persian()}")
        // The order's payment and shipping statuses each show with their own label.
        rule.onNodeWithText("پرداخت: در انتظار پرداخت").assertExists()
        rule.onNodeWithText("ارسال: در حال آماده‌سازی").assertExists()
        click("Previous page")
        rule.waitForText("سفارش ${numbers[0].persian()}")
    }

    @Test
    fun addressesAddOnlyWithCityAndStreet() {
        val token = signedIn("+989120000013")
        launch()
        tab("حساب من")
        click("آدرس‌های تحویل")
        rule.waitForText("Addresses")
        val add = rule.onNode(hasText("Add Address") and hasClickAction())
        type("Street address", "خیابان ولیعصر")
        // With no city given, the add must not reach the server.
        add.performClick()
        rule.waitForIdle()
        assertTrue(runBlocking { api.account(token, 0) }.customer.addresses.isEmpty())

        type("City", "تهران")
        type("Postal code", "12345-67890")
        add.performClick()
        // Shown in the list, not only in the fields.
        rule.waitUntil(15_000) { rule.onAllNodes(hasText("1234567890") and !hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasText("تهران") and !hasSetTextAction()).assertExists()
        // The server keeps only the digits of the postal code.
        assertEquals("1234567890", runBlocking { api.account(token, 0) }.customer.addresses.single().postalCode)
    }
}
