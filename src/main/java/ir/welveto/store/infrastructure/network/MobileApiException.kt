/*
 * Carries the HTTP status code alongside the message of a failed API call.
 */
package ir.welveto.store.infrastructure.network

class MobileApiException(
    val status: Int,
    message: String,
) : Exception(message)
