/*
 * Checks CheckoutPolicy's four URL predicates with tables of accepted and refused addresses. Null
 * and unparseable input must give false rather than throw. Hosts are matched as whole
 * dot-separated labels, never as substrings. For the entry check, upper-case scheme and host and
 * an explicit port 443 are accepted.
 */
package ir.welveto.store

import ir.welveto.store.CheckoutPolicy.canNavigate
import ir.welveto.store.CheckoutPolicy.canUseGiftAudio
import ir.welveto.store.CheckoutPolicy.isCheckoutEntry
import ir.welveto.store.CheckoutPolicy.isOrderConfirmation
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CheckoutPolicyTest {
    @Test
    fun checkoutEntryNeedsHttpsStoreHostDefaultPortAndExactPath() {
        listOf(
            "https://store.example/api/mobile/checkout?cart=1", "https://shop.store.example/api/mobile/checkout",
            "HTTPS://Store.Example:443/api/mobile/checkout",
        ).forEach { assertTrue(it, isCheckoutEntry(it)) }
        // Refused: plain HTTP, user info, a non-default port, another host, extra path segments,
        // null and a malformed address.
        listOf(
            "http://store.example/api/mobile/checkout", "https://u:p@store.example/api/mobile/checkout",
            "https://store.example:8443/api/mobile/checkout", "https://evil.example/api/mobile/checkout",
            "https://store.example/api/mobile/checkout/x", null, "https://[bad",
        ).forEach { assertFalse("$it", isCheckoutEntry(it)) }
    }

    @Test
    fun navigationOnlyToStorePaymentAndShaparakHosts() {
        // Allowed: the store host and its subdomains, one exact payment host, and the bank network
        // domain with any subdomain.
        listOf(
            "https://store.example/x", "https://pay.store.example/", "https://www.zarinpal.com/pg", "https://shaparak.ir/",
            "https://ipg.bank.shaparak.ir/pay",
        ).forEach { assertTrue(it, canNavigate(it)) }
        // Look-alikes must fail: a suffix without a dot boundary, the domain used as a prefix, and
        // another subdomain of the payment host.
        listOf(
            "https://evilshaparak.ir/", "https://shaparak.ir.evil.com/", "https://evil.zarinpal.com/",
            null, "https://[bad",
        ).forEach { assertFalse("$it", canNavigate(it)) }
    }

    @Test
    fun giftAudioOnlyWhenOriginAndPageAreStoreExample() {
        // Both the origin and the page must be exactly the store host; a subdomain on either side
        // is refused.
        assertTrue(canUseGiftAudio("https://store.example", "https://store.example/ir/gift"))
        assertFalse(canUseGiftAudio("https://shop.store.example", "https://store.example/ir/gift"))
        assertFalse(canUseGiftAudio("https://store.example", "https://shop.store.example/ir/gift"))
        assertFalse(canUseGiftAudio("https://store.example", null))
    }

    @Test
    fun orderConfirmationMatchesWholePathOnStoreHost() {
        assertTrue(isOrderConfirmation("https://store.example/ir/order/42/confirmed?x=1"))
        // The path must be exactly the order path with a non-empty id, on HTTPS and the store
        // host; a query is allowed, but extra segments or a prefix are not.
        listOf(
            "https://store.example/ir/order/42/confirmed/x", "https://store.example/x/ir/order/42/confirmed",
            "https://store.example/ir/order//confirmed", "https://evil.example/ir/order/42/confirmed",
            "http://store.example/ir/order/42/confirmed", null,
        ).forEach { assertFalse("$it", isOrderConfirmation(it)) }
    }
}
