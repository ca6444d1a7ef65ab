/*
 * Keeps the shopping cart in memory as a StateFlow and mirrors each change into a private
 * shared-preferences file as a JSON array. The stored cart is read once at construction; add,
 * changeQuantity, clear and reprice each build a new Cart and hand it to update, which sets the
 * flow before writing the encoded JSON. Lines are keyed by product variant, and quantities set
 * through add or changeQuantity are capped at MAX_QUANTITY. The product encode/decode pair is
 * internal, and the favorites store calls it too.
 */
package ir.welveto.store.infrastructure.repository

import android.content.Context
import ir.welveto.store.domain.model.Cart
import ir.welveto.store.domain.model.CartLine
import ir.welveto.store.domain.model.GoldPrice
import ir.welveto.store.domain.model.GoldPriceCalculator
import ir.welveto.store.domain.model.Product
import ir.welveto.store.domain.model.ProductId
import ir.welveto.store.domain.model.ProductPricing
import ir.welveto.store.domain.model.VariantId
import ir.welveto.store.domain.repository.CartRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONArray
import org.json.JSONObject

class PreferencesCartRepository(context: Context) : CartRepository {
    private val preferences = context.getSharedPreferences("welveto_store_cart", Context.MODE_PRIVATE)
    /**
     * Must stay below preferences, because readCart reads that property while the object is still
     * being constructed.
     */
    private val mutableCart = MutableStateFlow(readCart())

    override val cart: StateFlow<Cart> = mutableCart

    override fun add(product: Product) {
        val lines = mutableCart.value.lines
        // Matching is by variantId, so two variants of one product become separate lines.
        val existing = lines.firstOrNull { it.product.variantId == product.variantId }
        update(
            Cart(
                if (existing == null) {
                    lines + CartLine(product, 1)
                } else {
                    lines.map {
                        if (it.product.variantId == product.variantId) {
                            // A line at 3 becomes 4, while a line already at 10 stays at 10.
                            it.copy(quantity = (it.quantity + 1).coerceAtMost(MAX_QUANTITY))
                        } else {
                            it
                        }
                    }
                }
            )
        )
    }

    /**
     * Quantity 25 is stored as 10, and 0 or -1 drops the line. An unknown variantId leaves the
     * lines unchanged, but update still rewrites storage.
     */
    override fun changeQuantity(variantId: String, quantity: Int) {
        update(
            Cart(
                mutableCart.value.lines.mapNotNull { line ->
                    if (line.product.variantId.value != variantId) {
                        line
                    } else {
                        // A non-positive quantity removes the line.
                        if (quantity > 0) line.copy(quantity = quantity.coerceAtMost(MAX_QUANTITY)) else null
                    }
                }
            )
        )
    }

    override fun clear() = update(Cart())

    /**
     * Returns true only when a price was given and the rebuilt cart differs from the current one,
     * so callers can tell whether anything was rewritten.
     */
    override fun reprice(price: GoldPrice?): Boolean {
        price ?: return false
        val before = mutableCart.value
        val after = Cart(
            before.lines.map { line ->
                val priced = GoldPriceCalculator.calculate(line.product, price)?.totalAmount ?: line.product.priceToman
                line.copy(product = line.product.copy(priceToman = priced))
            }
        )
        // An equal cart returns early, so nothing is written to storage.
        if (before == after) return false
        update(after)
        return true
    }

    private fun update(cart: Cart) {
        // The flow is set first; SharedPreferences.apply then writes to disk asynchronously, so
        // observers see the change before it is persisted.
        mutableCart.value = cart
        preferences.edit().putString(KEY_CART, encode(cart).toString()).apply()
    }

    /**
     * Any failure, such as malformed JSON or a product missing id, variantId or title, discards
     * the whole stored cart and yields an empty one. A missing quantity reads as 1, and stored
     * quantities are not re-capped.
     */
    private fun readCart(): Cart = runCatching {
        val encoded = preferences.getString(KEY_CART, null) ?: return Cart()
        val array = JSONArray(encoded)
        Cart((0 until array.length()).map { index ->
            val row = array.getJSONObject(index)
            CartLine(
                product = decodeProduct(row.getJSONObject("product")),
                quantity = row.optInt("quantity", 1)
            )
        })
    }.getOrDefault(Cart())

    /**
     * Each line becomes an object with "quantity" and "product" keys, which is the shape readCart
     * expects.
     */
    private fun encode(cart: Cart): JSONArray = JSONArray().apply {
        cart.lines.forEach { line ->
            put(JSONObject().apply {
                put("quantity", line.quantity)
                put("product", encodeProduct(line.product))
            })
        }
    }

    /**
     * Keys must stay in step with decodeProduct, because both the cart and the favorites data
     * depend on this layout.
     */
    internal fun encodeProduct(product: Product): JSONObject = JSONObject().apply {
        put("id", product.id.value)
        put("variantId", product.variantId.value)
        put("handle", product.handle)
        put("title", product.title)
        put("description", product.description)
        put("thumbnail", product.thumbnail)
        put("images", JSONArray(product.images))
        put("priceToman", product.priceToman)
        put("weightLabel", product.weightLabel)
        put("weightGram", product.weightGram)
        put("inStock", product.inStock)
        put("wagePercent", product.pricing.wagePercent)
        put("purity", product.pricing.purity)
        put("sellerProfitPercent", product.pricing.sellerProfitPercent)
        put("taxPercent", product.pricing.taxPercent)
        put("nonGoldPartsCostToman", product.pricing.nonGoldPartsCostToman)
        put("nonGoldPartsWageToman", product.pricing.nonGoldPartsWageToman)
    }

    /**
     * getString throws when id, variantId or title is absent, and readCart catches that. Other
     * fields fall back to an empty string, 0 or false. Pricing fields default to 18, 12, 7 and 10
     * when absent. thumbnail and weightGram become null when the key is missing or holds JSON
     * null.
     */
    internal fun decodeProduct(value: JSONObject): Product = Product(
        id = ProductId(value.getString("id")),
        variantId = VariantId(value.getString("variantId")),
        handle = value.optString("handle"),
        title = value.getString("title"),
        description = value.optString("description"),
        thumbnail = value.takeIf { !it.isNull("thumbnail") }?.optString("thumbnail"),
        images = value.optJSONArray("images")?.let { array -> (0 until array.length()).map { array.getString(it) } }
            .orEmpty(),
        priceToman = value.optLong("priceToman"),
        weightLabel = value.optString("weightLabel"),
        weightGram = value.takeIf { !it.isNull("weightGram") }?.optDouble("weightGram"),
        inStock = value.optBoolean("inStock"),
        pricing = ProductPricing(
            purity = value.optDouble("purity", 18.0),
            wagePercent = value.optDouble("wagePercent", 12.0),
            sellerProfitPercent = value.optDouble("sellerProfitPercent", 7.0),
            taxPercent = value.optDouble("taxPercent", 10.0),
            nonGoldPartsCostToman = value.optDouble("nonGoldPartsCostToman"),
            nonGoldPartsWageToman = value.optDouble("nonGoldPartsWageToman")
        )
    )

    private companion object {
        const val KEY_CART = "cart"
        // This limit is applied in add and changeQuantity, but not to quantities read back in
        // readCart.
        const val MAX_QUANTITY = 10
    }
}
