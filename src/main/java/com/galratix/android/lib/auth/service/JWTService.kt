package com.galratix.android.lib.auth.service

import com.galratix.android.lib.auth.model.IDToken

/**
 * Checks and reads the ID token (a JSON Web Token).
 */
interface JWTService {
    /**
     * jwt may be null; key is what the token is checked against.
     */
    fun certificate(jwt: String?, key: String): CertificateResult

    fun parseIdToken(jwt: String): IDToken
}
