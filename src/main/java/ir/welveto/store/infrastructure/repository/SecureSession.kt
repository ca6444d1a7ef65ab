package ir.welveto.store.infrastructure.repository

import android.content.Context

/**
 * The signed-in customer's token, kept in the app's private preferences so it outlives restarts.
 */
class SecureSession(context: Context) {
    private val preferences = context.getSharedPreferences("welveto_session", Context.MODE_PRIVATE)

    fun read(): String? = preferences.getString(KEY_TOKEN, null)

    fun save(token: String) = preferences.edit().putString(KEY_TOKEN, token).apply()

    fun clear() = preferences.edit().remove(KEY_TOKEN).apply()

    private companion object {
        const val KEY_TOKEN = "token"
    }
}
