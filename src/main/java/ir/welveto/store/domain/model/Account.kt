/*
 * Groups a customer profile, their purchase orders and a separately stored order count.
 */
package ir.welveto.store.domain.model

data class Account(
    val customer: CustomerProfile,
    val orders: List<PurchaseOrder>,
    val orderCount: Int,
)
