/*
 * Holds one customer address as three strings: city, address text and postal code.
 */
package ir.welveto.store.domain.model

data class CustomerAddress(
    val city: String,
    val address: String,
    val postalCode: String,
)
