package ir.welveto.store.infrastructure.network

import org.json.JSONArray
import org.json.JSONObject

internal fun JSONArray.objects(): List<JSONObject> = (0 until length()).map(::getJSONObject)

internal fun JSONArray.strings(): List<String> = (0 until length()).map(::getString)

/**
 * A missing key, JSON null, blank text and the text "null" all give null.
 */
internal fun JSONObject.optNullableString(key: String): String? =
    takeUnless { isNull(key) }?.optString(key)?.takeUnless { it.isBlank() || it == "null" }
