/*
 * Holds one customer order as parsed by WelvetoStoreApi.account; items are already formatted
 * display strings.
 */
package ir.welveto.store.domain.model

data class PurchaseOrder(
    val id: String,
    val number: Int,
    val totalToman: Long,
    val status: String,
    val paymentStatus: String,
    val shippingStatus: String,
    val createdAt: String,
    val items: List<String>,
)
