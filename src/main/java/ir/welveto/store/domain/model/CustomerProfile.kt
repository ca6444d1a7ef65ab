/*
 * Customer's first and last name, phone number and a list of CustomerAddress entries.
 */
package ir.welveto.store.domain.model

data class CustomerProfile(
    val firstName: String,
    val lastName: String,
    val phone: String,
    val addresses: List<CustomerAddress>,
)
