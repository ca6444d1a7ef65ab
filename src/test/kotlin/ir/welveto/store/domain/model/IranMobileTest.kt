/*
 * Checks that IranMobile.normalize turns each accepted spelling into the +98 form and returns null
 * otherwise.
 */
package ir.welveto.store.domain.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class IranMobileTest {
    @Test
    fun normalizesDigitsPrefixesAndSeparators() {
        listOf(
            "۰۹۱۲۳۴۵۶۷۸۹", "٠٩١٢٣٤٥٦٧٨٩", "09123456789", "989123456789", "+98 912 345 6789",
            "0098-912-345-6789", "(0912) 345-6789",
        ).forEach { assertEquals(it, "+989123456789", IranMobile.normalize(it)) }
    }

    @Test
    fun rejectsShortNonMobileAndLetters() {
        // Too short, not starting with 09, containing letters, and too long.
        listOf("0912345678", "08123456789", "0912abc6789", "091234567890").forEach { assertNull(it, IranMobile.normalize(it)) }
    }
}
