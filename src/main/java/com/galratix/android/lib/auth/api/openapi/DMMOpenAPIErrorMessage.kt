package com.galratix.android.lib.auth.api.openapi

/**
 * The OpenAPI error codes, each with the reason used when the server sends none.
 */
enum class DMMOpenAPIErrorMessage(val code: String, val reason: String) {
    /**
     * Codes are matched as exact strings. Unlisted ones, such as 210003, give null from
     * getErrorMessage, so callers need their own reason.
     */
    E210001("210001", "User authentication failed."),
    E210002("210002", "Client authentication failed."),
    E210004("210004", "The account is locked."),
    E210005("210005", "The account is suspended for unauthorized use."),
    E210006("210006", "The account is unavailable."),
    E210007("210007", "The scope is not supported."),
    E210008("210008", "The client may not use this grant type."),
    E210009("210009", "The access token is invalid."),
    E210010("210010", "The scope is not authorized."),
    E210011("210011", "The grant type is not supported."),
    E210012("210012", "The refresh token is invalid."),
    E210013("210013", "The access token has expired."),
    E210017("210017", "The authorization code is invalid."),
    E210018("210018", "The authorization code has expired."),
    E210019("210019", "The redirect URI is invalid.");

    /**
     * The lookup scans all entries linearly.
     */
    companion object {
        /** The entry for a code the server sends, or null when the code is not listed. */
        fun getErrorMessage(code: String): DMMOpenAPIErrorMessage? = values().firstOrNull { it.code == code }
    }
}
