/*
 * Turns Iranian mobile input into +98 form, or null.
 */
package ir.welveto.store.domain.model

object IranMobile {
    fun normalize(value: String): String? {
        // Persian and Arabic-Indic digits become ASCII, separators drop, and one leading 0098, 98
        // or 0 is removed; '0912 345 6789' yields +989123456789.
        val digits = value
            .map { char ->
                when (char) {
                    in '\u06F0'..'\u06F9' -> '0' + (char - '\u06F0')
                    in '\u0660'..'\u0669' -> '0' + (char - '\u0660')
                    else -> char
                }
            }
            .joinToString("")
            .replace(Regex("[\\s()+.-]"), "")
            .replace(Regex("^(0098|98|0)"), "")

        return digits.takeIf { it.matches(Regex("9[0-9]{9}")) }?.let { "+98$it" }
    }
}
