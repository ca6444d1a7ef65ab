/*
 * Tests WelvetoStoreApi against an in-process JDK HTTP server on a random loopback port. Every
 * request is recorded into seen and answered with the current status and answer. Each test sets
 * the reply through call, runs one API method, then checks both the parsed result and the request
 * the client sent. The fields are volatile because the server handles requests on its own thread
 * while the test thread reads them.
 */
package ir.welveto.store.infrastructure.network

import com.sun.net.httpserver.HttpServer
import ir.welveto.store.domain.model.*
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.*
import org.junit.Test

class WelvetoStoreApiTest {
    /**
     * Method, URI with query, Authorization header and body of the last request.
     */
    private class Seen(val method: String, val uri: String, val auth: String?, val body: String)

    @Volatile private var seen: Seen? = null
    @Volatile private var status = 200
    @Volatile private var answer = "{}"
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            seen = Seen(ex.requestMethod, ex.requestURI.toString(), ex.requestHeaders.getFirst("Authorization"),
                ex.requestBody.readBytes().decodeToString())
            val bytes = answer.toByteArray()
            // -1 tells HttpServer there is no body; a length of 0 would mean chunked encoding
            // instead.
            ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        start()
    }
    /**
     * The base address ends in a slash, yet the paths checked below start with a single /api.
     */
    private val api = WelvetoStoreApi("http://127.0.0.1:${server.address.port}/")

    @After
    fun stop() = server.stop(0)

    /**
     * Sets the reply before the call and blocks on the suspend method, so seen is filled when it
     * returns.
     */
    private fun <T> call(body: String, code: Int = 200, block: suspend WelvetoStoreApi.() -> T): T {
        answer = body
        status = code
        return runBlocking { api.block() }
    }

    @Test
    fun catalogQueryCategoriesAndNextPage() {
        val page = call("""{"products":[],"categories":[{"id":"r","name":"Rings","children":[{"id":"w","name":"Wedding"}]},""" +
            """{"id":"n","name":"Necklaces"}],"nextPage":3}""") {
            // Page 2, a category id containing a slash, a query with a space, and every filter
            // set.
            catalog(2, "c/1", "gold ring", CatalogFilters(1000, 5000, 1.5, 3.0, true, "price:asc"))
        }
        // A fixed limit of 30, then the filters, then category and query last, all URL-encoded:
        // the colon becomes %3A, the slash %2F and the space +.
        assertEquals("/api/mobile/catalog?page=2&limit=30&minPrice=1000&maxPrice=5000&minWeight=1.5&maxWeight=3.0" +
            "&availableOnly=true&sort=price%3Aasc&categoryId=c%2F1&query=gold+ring", seen!!.uri)
        // Children follow their parent, with the names joined by · and the parent id kept;
        // top-level categories have no parent.
        assertEquals(listOf(Category("r", "Rings"), Category("w", "Rings · Wedding", "r"), Category("n", "Necklaces")),
            page.categories)
        assertEquals(3, page.nextPage)
        // A null or blank category and query are left out of the query string entirely.
        for ((category, query) in listOf(null to " ", "" to null)) {
            call("""{"products":[],"categories":[],"nextPage":null}""") { catalog(1, category, query, CatalogFilters()) }
                .also { assertNull(it.nextPage) }
            assertEquals("/api/mobile/catalog?page=1&limit=30", seen!!.uri)
        }
        // A nextPage of 0 is read as no next page.
        assertNull(call("""{"products":[],"categories":[],"nextPage":0}""") { catalog(1, null, null, CatalogFilters()) }.nextPage)
    }

    @Test
    fun goldPriceRialToTomanAndFailure() {
        val data = """"sellPrice":45000000,"buyPrice":44000000,"purchaseFeePercent":1.5"""
        val rial = call("""{"success":true,"data":{"currencyCode":"irr",$data}}""") { goldPrice() }
        // With currency irr, prices are divided by 10: 45,000,000 rial is 4,500,000 toman.
        assertEquals(4_500_000.0, rial.sellPriceToman, 0.0)
        assertEquals(4_400_000.0, rial.buyPriceToman, 0.0)
        // A TOMAN code, in capitals, keeps the number as it is.
        assertEquals(45_000_000.0, call("""{"success":true,"data":{"currencyCode":"TOMAN",$data}}""") { goldPrice() }.sellPriceToman, 0.0)
        // A body with success false throws IllegalStateException carrying the server's message.
        val e = assertThrows(IllegalStateException::class.java) { call("""{"success":false,"message":"closed"}""") { goldPrice() } }
        assertEquals("closed", e.message)
    }

    @Test
    fun errorStatusGivesMobileApiException() {
        // An error status gives MobileApiException with the status and the body's message.
        val e = assertThrows(MobileApiException::class.java) { call("""{"message":"down"}""", 503) { goldPrice() } }
        assertEquals(503, e.status)
        assertEquals("down", e.message)
        // With an empty body, the message falls back to the app's connection-failure text.
        val empty = assertThrows(MobileApiException::class.java) { call("", 404) { goldPrice() } }
        assertEquals(404, empty.status)
        assertEquals("ارتباط با فروشگاه برقرار نشد.", empty.message)
    }

    @Test
    fun accountParsingWithBearerToken() {
        val account = call("""{"customer":{"firstName":"Sara","addresses":[{"city":"Tehran","address_1":"Valiasr 1",""" +
            """"postal_code":"0123456789"}]},"orders":[{"id":"o1","items":[{"title":"Ring","quantity":2}]}],"orderCount":25}""") {
            account("tok", 20)
        }
        // The token goes in a Bearer header and the offset in the query.
        assertEquals("GET /api/mobile/account?offset=20 Bearer tok", seen!!.run { "$method $uri $auth" })
        // Snake-case address_1 and postal_code land in the CustomerAddress fields.
        assertEquals(listOf(CustomerAddress("Tehran", "Valiasr 1", "0123456789")), account.customer.addresses)
        // Each item is flattened to a title × quantity string.
        assertEquals(listOf("Ring × 2"), account.orders.single().items)
        assertEquals(25, account.orderCount)
    }

    @Test
    fun prepareCheckoutSendsVariantLines() {
        fun line(variant: String, quantity: Int) = CartLine(Product(ProductId("p$variant"), VariantId(variant), "", "", "",
            null, emptyList(), 10, "", 1.0, true, ProductPricing()), quantity)
        val url = call("""{"checkoutUrl":"https://store.example/api/mobile/checkout?cart=1"}""") {
            prepareCheckout(Cart(listOf(line("v1", 2), line("v2", 1))), "tok")
        }
        assertEquals("https://store.example/api/mobile/checkout?cart=1", url)
        assertEquals("POST /api/mobile/cart Bearer tok", seen!!.run { "$method $uri $auth" })
        // Only variant ids and quantities are posted, in cart order.
        assertEquals("""{"items":[{"variantId":"v1","quantity":2},{"variantId":"v2","quantity":1}]}""", seen!!.body)
    }
}
