/*
 * Persists the access token with its type, expiry and scope, plus the ID token and the refresh
 * token, one key each, in the same private preference file as the session ids. Each getter reads
 * the file afresh and returns null when its key is absent. Each put writes asynchronously through
 * apply(), so the value can be read back at once within this process.
 */
package com.galratix.android.lib.auth.pref

import android.content.Context

class TokenPreferences(context: Context) : Preferences(context) {
    override val name: String
        get() = PREF_NAME

    val accessToken: String?
        get() = sharedPreferences.getString(KEY_TOKEN, null)

    fun putAccessToken(token: String) {
        sharedPreferences.edit().putString(KEY_TOKEN, token).apply()
    }

    val accessTokenType: String?
        get() = sharedPreferences.getString(KEY_TOKEN_TYPE, null)

    fun putAccessTokenType(type: String) {
        sharedPreferences.edit().putString(KEY_TOKEN_TYPE, type).apply()
    }

    // -1 は未保存を表す
    val accessTokenExpire: Int?
        get() = sharedPreferences.getInt(KEY_TOKEN_EXPIRE, -1).let { if (it == -1) null else it }

    /**
     * Storing -1 cannot be told apart from never storing, so the getter then returns null.
     */
    fun putAccessTokenExpire(expire: Int) {
        sharedPreferences.edit().putInt(KEY_TOKEN_EXPIRE, expire).apply()
    }

    val accessTokenScope: String?
        get() = sharedPreferences.getString(KEY_TOKEN_SCOPE, null)

    fun putAccessTokenScope(scope: String) {
        sharedPreferences.edit().putString(KEY_TOKEN_SCOPE, scope).apply()
    }

    val idToken: String?
        get() = sharedPreferences.getString(KEY_ID_TOKEN, null)

    fun putIdToken(token: String) {
        sharedPreferences.edit().putString(KEY_ID_TOKEN, token).apply()
    }

    val refreshToken: String?
        get() = sharedPreferences.getString(KEY_REFRESH_TOKEN, null)

    fun putRefreshToken(token: String) {
        sharedPreferences.edit().putString(KEY_REFRESH_TOKEN, token).apply()
    }

    /**
     * Wipes the whole shared file, so the session ids kept by SessionIdPreferences are cleared as
     * well.
     */
    fun clear() {
        sharedPreferences.edit().clear().apply()
    }

    companion object {
        private const val PREF_NAME = "dmmAuthSdk"
        const val KEY_TOKEN = "spAccessToken"
        const val KEY_TOKEN_TYPE = "spAccessTokenType"
        const val KEY_TOKEN_EXPIRE = "spAccessTokenExpire"
        const val KEY_TOKEN_SCOPE = "spAccessTokenScope"
        const val KEY_ID_TOKEN = "spIdToken"
        const val KEY_REFRESH_TOKEN = "spRefreshToken"
    }
}
