/*
 * Runs CheckoutActivity under Robolectric to check its guards: which launch addresses it accepts,
 * that it needs a saved session, that it loads the page with the session cookie, and how its
 * WebViewClient treats navigation and the order confirmation page. The activity is built from an
 * intent carrying the url extra, and its WebView is found by walking the view tree. The
 * confirmation checks replay the client's callbacks by hand, in the order a real page load would
 * emit them.
 */
package ir.welveto.store

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.test.core.app.ApplicationProvider
import ir.welveto.store.infrastructure.repository.SecureSession
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CheckoutActivityTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /**
     * setup() takes the activity through create, start and resume, so any refusal has already
     * finished it when this returns.
     */
    private fun open(url: String) = Robolectric.buildActivity(CheckoutActivity::class.java,
        Intent(context, CheckoutActivity::class.java).putExtra("url", url)).setup().get()

    /**
     * Depth-first search for the first WebView in the hierarchy; returns null when there is none.
     */
    private fun View.web(): WebView? = this as? WebView
        ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).web() } }

    /**
     * Minimal main-frame GET request, enough for shouldOverrideUrlLoading and onReceivedError.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun refusedEntryOrMissingSessionFinishes() {
        // No session has been saved yet, so even an accepted address finishes the activity at
        // once.
        assertTrue(open("https://shop.store.example/api/mobile/checkout?cart=1").isFinishing)
        SecureSession(context).save("tok")
        // With a session, a plain-HTTP address and a foreign host are still refused.
        assertTrue(open("http://store.example/api/mobile/checkout").isFinishing)
        assertTrue(open("https://evil.example/api/mobile/checkout").isFinishing)
    }

    @Test
    fun loadsStoreCheckoutWithCookieAndGuardsNavigationAndConfirmation() {
        SecureSession(context).save("tok")
        val activity = open("https://shop.store.example/api/mobile/checkout?cart=1")
        // Drains the main looper so the page load posted during setup has happened.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.isFinishing)
        val web = activity.window.decorView.web()!!
        // The launch address used a subdomain, but the page loaded is on the bare store host, with
        // the same path and query.
        assertEquals("https://store.example/api/mobile/checkout?cart=1", shadowOf(web).lastLoadedUrl)
        // The saved token reaches the page as a cookie on the store host, not in the address.
        assertTrue(CookieManager.getInstance().getCookie("https://store.example").contains("_medusa_jwt=tok"))

        val client = shadowOf(web).webViewClient
        // True means the client blocks the navigation; the payment gateway host is let through.
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://evil.example/pay")))
        assertFalse(client.shouldOverrideUrlLoading(web, request("https://www.zarinpal.com/pg/StartPay/1")))

        val confirmed = "https://store.example/ir/order/42/confirmed"
        client.onPageStarted(web, confirmed, null)
        // A failed load of the confirmation page must not count as confirmation, even when
        // onPageFinished follows.
        client.onReceivedError(web, request(confirmed), object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "offline"
        })
        client.onPageFinished(web, confirmed)
        assertNotEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertFalse(activity.isFinishing)
        // A clean start and finish of the same page sets RESULT_OK and finishes, the result
        // CheckoutTest feeds back to empty the cart.
        client.onPageStarted(web, confirmed, null)
        client.onPageFinished(web, confirmed)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }
}
