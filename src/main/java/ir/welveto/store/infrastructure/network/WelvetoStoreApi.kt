/*
 * Talks to the store's mobile HTTP API over HttpURLConnection and maps its JSON replies into
 * domain models. Every public method builds a path, an optional JSON body and an optional bearer
 * token. It passes them to the private request helper, which runs on Dispatchers.IO, and then
 * reads fields from the JSONObject it gets back. Account writes all POST to /api/mobile/account
 * and differ only by their action field. The class keeps no state beyond baseUrl, so callers must
 * pass the token returned by verifyOtp into the authenticated calls themselves.
 */
package ir.welveto.store.infrastructure.network

import ir.welveto.store.domain.model.Account
import ir.welveto.store.domain.model.Cart
import ir.welveto.store.domain.model.CatalogFilters
import ir.welveto.store.domain.model.CatalogPage
import ir.welveto.store.domain.model.Category
import ir.welveto.store.domain.model.CustomerAddress
import ir.welveto.store.domain.model.CustomerProfile
import ir.welveto.store.domain.model.GoldPrice
import ir.welveto.store.domain.model.Product
import ir.welveto.store.domain.model.ProductId
import ir.welveto.store.domain.model.ProductPricing
import ir.welveto.store.domain.model.PurchaseOrder
import ir.welveto.store.domain.model.VariantId
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads each index with getJSONObject, so a non-object element throws JSONException instead of
 * being skipped.
 */
internal fun JSONArray.objects(): List<JSONObject> = (0 until length()).map(::getJSONObject)

/**
 * Reads every element by index as a string; an empty array gives an empty list.
 */
internal fun JSONArray.strings(): List<String> = (0 until length()).map(::getString)

/**
 * Gives null for a missing key, JSON null, a blank value or the literal text "null"; for example,
 * both {"thumbnail": ""} and {"thumbnail": "null"} give null.
 */
internal fun JSONObject.optNullableString(key: String): String? =
    takeUnless { isNull(key) }?.optString(key)?.takeUnless { it.isBlank() || it == "null" }

/**
 * baseUrl may end with slashes because request trims them before appending a path.
 */
class WelvetoStoreApi(private val baseUrl: String) {
    /**
     * Returns the phone field from the response body, not the argument, and throws JSONException
     * if that field is absent.
     */
    suspend fun requestOtp(phone: String): String = request(
        "/api/mobile/account",
        "POST",
        JSONObject().put("action", "request-otp").put("phone", phone),
    ).getString("phone")

    /**
     * The returned token is not stored here; the caller must keep it and pass it to every
     * token-taking method.
     */
    suspend fun verifyOtp(phone: String, otp: String): String = request(
        "/api/mobile/account",
        "POST",
        JSONObject().put("action", "verify-otp").put("phone", phone).put("otp", otp),
    ).getString("token")

    /**
     * The response body is discarded, so failure shows only as MobileApiException or an I/O
     * exception thrown from request.
     */
    suspend fun updateProfile(token: String, firstName: String, lastName: String) {
        request(
            "/api/mobile/account",
            "POST",
            JSONObject()
                .put("action", "profile")
                .put("firstName", firstName)
                .put("lastName", lastName),
            token,
        )
    }

    /**
     * Sends the keys address and postalCode, while account() reads addresses back from address_1
     * and postal_code.
     */
    suspend fun addAddress(token: String, city: String, address: String, postalCode: String) {
        request(
            "/api/mobile/account",
            "POST",
            JSONObject()
                .put("action", "address")
                .put("city", city)
                .put("address", address)
                .put("postalCode", postalCode),
            token,
        )
    }

    /**
     * The Int offset goes into the query unescaped, which is fine because digits need no encoding.
     */
    suspend fun account(token: String, offset: Int): Account {
        val json = request("/api/mobile/account?offset=$offset", token = token)
        // customer is required, or getJSONObject throws; its string fields fall back to empty
        // strings through optString.
        val customer = json.getJSONObject("customer")
        val profile = CustomerProfile(
            firstName = customer.optString("firstName"),
            lastName = customer.optString("lastName"),
            phone = customer.optString("phone"),
            addresses = customer.optJSONArray("addresses")?.objects()?.map {
                CustomerAddress(
                    city = it.optString("city"),
                    address = it.optString("address_1"),
                    postalCode = it.optString("postal_code"),
                )
            }.orEmpty(),
        )
        // The orders array and each order's id are required, while missing numbers default to 0
        // and missing strings to "".
        val orders = json.getJSONArray("orders").objects().map {
            // Each item becomes one display string; for example, title Ring with quantity 2 gives
            // "Ring × 2".
            PurchaseOrder(
                id = it.getString("id"),
                number = it.optInt("number"),
                totalToman = it.optLong("totalToman"),
                status = it.optString("status"),
                paymentStatus = it.optString("paymentStatus"),
                shippingStatus = it.optString("shippingStatus"),
                createdAt = it.optString("createdAt"),
                items = it.optJSONArray("items")?.objects()?.map { item ->
                    "${item.optString("title")} × ${item.optInt("quantity")}"
                }.orEmpty(),
            )
        }
        // orderCount is read separately and defaults to 0, so it need not match orders.size.
        return Account(profile, orders, json.optInt("orderCount"))
    }

    suspend fun catalog(
        page: Int,
        categoryId: String?,
        query: String?,
        filters: CatalogFilters,
    ): CatalogPage {
        // Parameters are joined in a fixed order; for example, page 2 with only availableOnly set
        // gives page=2&limit=30&availableOnly=true.
        val params = buildList {
            add("page=$page")
            // The page size is fixed at 30 on every call.
            add("limit=30")
            // A null numeric filter is left out, and set ones are sent unencoded.
            filters.minPrice?.let { add("minPrice=$it") }
            filters.maxPrice?.let { add("maxPrice=$it") }
            filters.minWeight?.let { add("minWeight=$it") }
            filters.maxWeight?.let { add("maxWeight=$it") }
            if (filters.availableOnly) add("availableOnly=true")
            // sort is sent only when it differs from created_at, so created_at itself is never
            // sent explicitly.
            if (filters.sort != "created_at") add("sort=${encode(filters.sort)}")
            // A null, empty or whitespace-only category or query is dropped, and other values are
            // form-encoded; for example, the query "gold ring" becomes query=gold+ring.
            categoryId.orEmpty().takeIf(String::isNotBlank)?.let { add("categoryId=${encode(it)}") }
            query.orEmpty().takeIf(String::isNotBlank)?.let { add("query=${encode(it)}") }
        }.joinToString("&")
        // Catalog requests never send a token.
        val json = request("/api/mobile/catalog?$params")

        // parseProduct throws when a product has no variant, so one such product fails the whole
        // page.
        val products = json.getJSONArray("products").objects().map { parseProduct(it) }
        // Flattens a two-level tree so that each parent is followed by its children, which carry
        // the parent id and a prefixed name; for example, parent Rings with child Women gives
        // "Rings · Women".
        val categories = json.getJSONArray("categories").objects().flatMap { category ->
            val main = Category(category.getString("id"), category.getString("name"))
            listOf(main) +
                category.optJSONArray("children")?.objects()?.map { child ->
                    Category(
                        child.getString("id"),
                        "${main.name} · ${child.getString("name")}",
                        main.id,
                    )
                }.orEmpty()
        }
        // page falls back to the requested page and totalCount to this page's product count; a
        // nextPage that is missing, null or not positive becomes null, which ends paging.
        return CatalogPage(
            products = products,
            categories = categories,
            page = json.optInt("page", page),
            nextPage = if (json.isNull("nextPage") || json.optInt("nextPage") <= 0) null else json.optInt("nextPage"),
            totalCount = json.optInt("count", products.size),
        )
    }

    suspend fun goldPrice(): GoldPrice {
        val body = request("/api/gold-price")
        // A missing or false success flag throws IllegalStateException with the server message,
        // which is empty when absent.
        if (!body.optBoolean("success")) error(body.optString("message"))
        val data = body.getJSONObject("data")
        // Prices in rial are converted to toman.
        val divisor = if (data.optString("currencyCode").uppercase() == "IRR") 10.0 else 1.0
        // sellPrice is required, while a missing buyPrice or purchaseFeePercent becomes NaN
        // through optDouble and stays NaN after division.
        return GoldPrice(
            sellPriceToman = data.getDouble("sellPrice") / divisor,
            buyPriceToman = data.optDouble("buyPrice") / divisor,
            purchaseFeePercent = data.optDouble("purchaseFeePercent"),
            updatedAt = data.optString("updatedAt"),
        )
    }

    /**
     * token may be null, so a checkout can be prepared without signing in; the result is the
     * response's checkoutUrl.
     */
    suspend fun prepareCheckout(
        cart: Cart,
        token: String? = null,
    ): String {
        // Each cart line becomes one {variantId, quantity} object in cart order; an empty cart
        // sends an empty items array.
        val items = JSONArray()
        cart.lines.forEach { line ->
            items.put(
                JSONObject()
                    .put("variantId", line.product.variantId.value)
                    .put("quantity", line.quantity),
            )
        }
        return request(
            path = "/api/mobile/cart",
            method = "POST",
            payload = JSONObject().put("items", items),
            token = token,
        ).getString("checkoutUrl")
    }

    private suspend fun request(
        path: String,
        method: String = "GET",
        payload: JSONObject? = null,
        token: String? = null,
    ): JSONObject = withContext(Dispatchers.IO) {
        // Trimming trailing slashes stops a base ending in / and a path starting with / from
        // producing //.
        val connection = URL(baseUrl.trimEnd('/') + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        // Timeouts are in milliseconds: 15 s to connect and 20 s to read.
        connection.connectTimeout = 15_000
        connection.readTimeout = 20_000
        connection.setRequestProperty("Accept", "application/json")
        connection.setRequestProperty("Accept-Language", "fa-IR")
        // The Authorization header is sent only when a token is given.
        token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
        // doOutput and Content-Type must be set before outputStream is opened, because headers
        // can't change once the connection is established.
        payload?.let {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            connection.outputStream.bufferedWriter(Charsets.UTF_8).use { writer -> writer.write(it.toString()) }
        }
        try {
            // Reading responseCode completes the exchange; error bodies come from errorStream,
            // which can be null, so raw falls back to an empty string.
            val status = connection.responseCode
            val stream = if (status in 200..299) connection.inputStream else connection.errorStream
            val raw = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
            // An empty body yields an empty object, but a non-JSON body throws JSONException from
            // the constructor, even for error statuses.
            val json = if (raw.isBlank()) JSONObject() else JSONObject(raw)
            // The fixed fallback message is used only when the error body has no message key; a
            // present but empty message stays empty.
            if (status !in 200..299) throw MobileApiException(
                status,
                json.optString("message", "ارتباط با فروشگاه برقرار نشد."),
            )
            json
        } finally {
            connection.disconnect()
        }
    }

    private fun parseProduct(json: JSONObject): Product {
        // A product without a variant object throws IllegalStateException with a fixed code.
        val variant = json.optJSONObject("variant") ?: error("PRODUCT_VARIANT_MISSING")
        // A missing pricing object becomes an empty one, so every pricing field takes its default
        // below.
        val pricing = json.optJSONObject("pricing") ?: JSONObject()
        // The raw weight text is kept as the label and also parsed into grams.
        val weightText = variant.optString("weight")
        // Missing numeric variant fields default to 0 and inStock to false; each missing pricing
        // field takes its own fixed default.
        return Product(
            id = ProductId(json.getString("id")),
            variantId = VariantId(variant.getString("id")),
            handle = json.optString("handle"),
            title = json.getString("title"),
            description = json.optString("description"),
            thumbnail = json.optNullableString("thumbnail"),
            images = json.optJSONArray("images")?.strings().orEmpty(),
            priceToman = variant.optLong("priceToman"),
            weightLabel = weightText,
            weightGram = parseWeight(weightText),
            inStock = variant.optBoolean("inStock"),
            pricing = ProductPricing(
                purity = pricing.optDouble("purity", 18.0),
                wagePercent = pricing.optDouble("wagePercent", 12.0),
                sellerProfitPercent = pricing.optDouble("sellerProfitPercent", 7.0),
                taxPercent = pricing.optDouble("taxPercent", 10.0),
                nonGoldPartsCostToman = pricing.optDouble("nonGoldPartsCostToman", 0.0),
                nonGoldPartsWageToman = pricing.optDouble("nonGoldPartsWageToman", 0.0),
            ),
        )
    }

    // Converts Persian and Arabic-Indic digits and decimal separators to ASCII before parsing.
    private fun parseWeight(value: String): Double? {
        // Characters are mapped one for one, and a comma also becomes a dot, so "1,250" is read as
        // 1.25 rather than 1250.
        val normalized = value.map {
            // Subtracting the zero digit of that script gives an offset from 0 to 9, which is then
            // added to ASCII '0'.
            when (it) {
                in '۰'..'۹' -> '0' + (it - '۰')
                in '٠'..'٩' -> '0' + (it - '٠')
                '٫', ',' -> '.'
                else -> it
            }
        }.joinToString("")
        // Only the first number in the text is used, so "about 3.5 g" gives 3.5, "2.5.1" gives
        // 2.5, and text without digits gives null.
        return Regex("[0-9]+(?:\\.[0-9]+)?").find(normalized)?.value?.toDoubleOrNull()
    }
    /**
     * Uses UTF-8 form encoding, so spaces become + and non-ASCII text becomes percent escapes.
     */
    private fun encode(value: String): String = URLEncoder.encode(value, Charsets.UTF_8.name())
}
