package com.galratix.android.lib.auth.api.json

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Token API reply. The refresh and exchange replies may carry no ID token and no refresh token.
 */
@Serializable
data class TokenResponse(
    override val header: DMMOpenAPIResponse.Header,
    val body: Body
) : DMMOpenAPIResponse() {

    /**
     * expiresIn is the expiry time in UNIX seconds.
     */
    @Serializable
    data class Body(
        @SerialName("access_token")
        val accessToken: String,
        @SerialName("token_type")
        val tokenType: String,
        @SerialName("expires_in")
        val expiresIn: Int,
        val scope: String,
        @SerialName("id_token")
        val idToken: String? = null,
        @SerialName("refresh_token")
        val refreshToken: String? = null
    )
}
