/*
 * Stores the secure and unique session ids as nullable strings in a private preference file. Each
 * put saves asynchronously through apply().
 */
package com.galratix.android.lib.auth.pref

import android.content.Context

class SessionIdPreferences(context: Context) : Preferences(context) {
    override val name: String
        get() = PREF_NAME

    val secureId: String?
        get() = sharedPreferences.getString(KEY_SECURE_ID, null)

    fun putSecureId(id: String) {
        sharedPreferences.edit().putString(KEY_SECURE_ID, id).apply()
    }

    val uniqueId: String?
        get() = sharedPreferences.getString(KEY_UNIQUE_ID, null)

    fun putUniqueId(id: String) {
        sharedPreferences.edit().putString(KEY_UNIQUE_ID, id).apply()
    }

    fun clear() {
        sharedPreferences.edit().clear().apply()
    }

    companion object {
        /**
         * TokenPreferences uses the same file name, so clear() here also erases the stored tokens.
         */
        private const val PREF_NAME = "dmmAuthSdk"
        const val KEY_SECURE_ID = "spSecureId"
        const val KEY_UNIQUE_ID = "spUniqueId"
    }
}
