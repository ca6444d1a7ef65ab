/*
 * Decides which URLs the checkout screen accepts. Every check first goes through secureUri, which
 * keeps only https URIs with no user info and a default or 443 port. It then compares the
 * lowercased host with fixed host sets.
 */
package ir.welveto.store

import java.net.URI
import java.util.Locale

object CheckoutPolicy {
    private val storeHosts = setOf("store.example", "shop.store.example")
    private val paymentHosts = setOf("pay.store.example", "www.zarinpal.com", "zarinpal.com", "sandbox.zarinpal.com")

    private fun secureUri(url: String?): URI? = runCatching {
        url?.let { URI(it) }?.takeIf {
            it.scheme.equals("https", true) && it.rawUserInfo == null && it.port in setOf(-1, 443)
        }
    }.getOrNull()

    fun isStorePage(url: String?) = secureUri(url)?.host?.lowercase(Locale.ROOT) in storeHosts

    fun isCheckoutEntry(url: String?): Boolean {
        if (!isStorePage(url)) return false
        val u = secureUri(url) ?: return false
        return u.path == "/api/mobile/checkout"
    }

    fun canNavigate(url: String?): Boolean {
        val u = secureUri(url) ?: return false
        val host = u.host?.lowercase(Locale.ROOT) ?: return false
        // A suffix host matches only itself or names ending in a dot plus it, so a host that just
        // ends in the same letters fails.
        return host in storeHosts || host in paymentHosts || host == "shaparak.ir" || host.endsWith(".shaparak.ir")
    }

    fun canUseGiftAudio(origin: String?, currentPage: String?): Boolean {
        val originUri = secureUri(origin)
        return originUri?.host?.lowercase(Locale.ROOT) == "store.example" &&
            secureUri(currentPage)?.host?.lowercase(Locale.ROOT) == "store.example"
    }

    fun isOrderConfirmation(url: String?): Boolean {
        if (!isStorePage(url)) return false
        // matches needs the whole path to fit, so /ir/order/42/confirmed passes but
        // /ir/order/42/confirmed/x does not.
        return Regex("/ir/order/[^/]+/confirmed").matches(secureUri(url)?.path.orEmpty())
    }
}
