/*
 * Exercises checkout from the cart screen. A signed-out user is asked to sign in and no activity
 * starts. A signed-in user gets CheckoutActivity started for a result with a checkout address, and
 * an OK result empties the cart and shows the order in the account. A second test seeds a session
 * and an out-of-stock product directly, so the server refuses to prepare the cart and the cart is
 * kept.
 */
package ir.welveto.store

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import ir.welveto.store.domain.model.CatalogFilters
import ir.welveto.store.infrastructure.network.WelvetoStoreApi
import ir.welveto.store.infrastructure.repository.PreferencesCartRepository
import ir.welveto.store.infrastructure.repository.SecureSession
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@Config(qualifiers = TALL)
class CheckoutTest : StoreUiTest() {
    /**
     * Peeks, without removing it, at the next activity started for a result; null when nothing was
     * started.
     */
    private fun started(): Intent? {
        var intent: Intent? = null
        scenario.onActivity { intent = shadowOf(it).peekNextStartedActivityForResult()?.intent }
        return intent
    }

    @Test
    fun checkoutAsksSignInOpensCheckoutAndEmptiesCartOnConfirmation() {
        launch()
        rule.waitForText("آویز قلب")
        click("آویز قلب")
        click("افزودن به سبد خرید")
        tab("سبد خرید")
        click("ادامه و پرداخت")
        rule.waitForText("برای تکمیل خرید ابتدا وارد حساب شوید.")
        assertNull(started())

        signIn("09120000001")
        tab("سبد خرید")
        click("ادامه و پرداخت")
        // Preparing the cart is a network call, so wait until the start request appears.
        rule.waitUntil(15_000) { started() != null }
        val intent = started()!!
        assertEquals(CheckoutActivity::class.java.name, intent.component?.className)
        assertTrue(intent.getStringExtra("url")!!.startsWith("https://store.example/api/mobile/checkout?cart="))
        // Feeds RESULT_OK back, as CheckoutActivity does after the confirmation page.
        scenario.onActivity { shadowOf(it).receiveResult(intent, Activity.RESULT_OK, null) }
        rule.waitForText("سبد خرید شما خالی است")
        // The stand-in made the signed-in customer's cart an order.
        tab("حساب من")
        click("مشاهده سفارش‌ها")
        rule.waitForText("آویز قلب × 1")
    }

    @Test
    fun serverErrorWhilePreparingKeepsCart() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Signs in through the API before launch, so the app starts with a stored session.
        SecureSession(context).save(StoreServer.token("+989120000002"))
        // Fetches the bracelets category directly and picks its first out-of-stock product to put
        // in the cart.
        val bangle = runBlocking { WelvetoStoreApi(StoreServer.url).catalog(1, "bracelets", null, CatalogFilters()) }
            .products.first { !it.inStock }
        PreferencesCartRepository(context).add(bangle)
        launch()
        tab("سبد خرید")
        click("ادامه و پرداخت")
        // The server's out-of-stock error is shown, the line stays in the cart, and no checkout
        // starts.
        rule.waitForText("«دستبند النگویی» موجود نیست.")
        rule.onNodeWithText("دستبند النگویی").assertExists()
        assertNull(started())
    }
}
