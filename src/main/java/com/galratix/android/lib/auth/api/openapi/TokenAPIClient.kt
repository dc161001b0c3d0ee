/*
 * Obtains tokens from the token endpoint through three grants. Each public method stores a
 * different TokenRequest subtype in one shared field and then calls connect. createRequest
 * serializes whichever request was stored last into a JSON POST that carries the client's Basic
 * key, and replies decode as TokenResponse.
 */
package com.galratix.android.lib.auth.api.openapi

import com.galratix.android.lib.auth.api.HttpClient
import com.galratix.android.lib.auth.api.HttpRequest
import com.galratix.android.lib.auth.api.HttpRequestBuilder
import com.galratix.android.lib.auth.api.constant.HttpMediaType
import com.galratix.android.lib.auth.api.constant.HttpMethod
import com.galratix.android.lib.auth.api.json.TokenRequest
import com.galratix.android.lib.auth.api.json.TokenResponse
import java.net.URL
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Token を操作するAPIを提供するクラス
 */
class TokenAPIClient(client: HttpClient) : DMMOpenAPIClient<TokenResponse>(client) {

    /**
     * Null until one of the three entry points runs; each call replaces the request stored before
     * it.
     */
    private var tokenRequest: TokenRequest? = null

    companion object {
        private const val PATH_CONNECT_TOKEN = "/connect/v1/token"
    }

    fun issueAccessToken(authCode: String, callback: DMMOpenAPICallback<TokenResponse>? = null) {
        this.tokenRequest =
            TokenRequest.AuthorizationCode(code = authCode, redirectUri = redirectUri)
        connect(callback)
    }

    fun exchangeToken(accessToken: String, callback: DMMOpenAPICallback<TokenResponse>? = null) {
        this.tokenRequest =
            TokenRequest.ExchangeToken(accessToken = accessToken)
        connect(callback)
    }

    fun refreshToken(refreshToken: String, callback: DMMOpenAPICallback<TokenResponse>? = null) {
        this.tokenRequest =
            TokenRequest.RefreshToken(refreshToken, null)
        connect(callback)
    }

    override fun createRequest(): HttpRequest {
        // Throws IllegalStateException if no grant method has run yet.
        val tokenRequest = checkNotNull(tokenRequest) { "must select GrantType" }

        val builder = HttpRequestBuilder(URL(getBaseUrl().plus(PATH_CONNECT_TOKEN)))
        builder.apply {
            method(HttpMethod.POST)
            authorizationBasic(authKey)
            accept(HttpMediaType.JSON)
            contentType(HttpMediaType.JSON)

            // TokenRequestでsealedしているのでgrant_typeをclassDiscriminatorに
            val json = Json {
                classDiscriminator = "grant_type"
            }
            body(json.encodeToString(tokenRequest))
        }
        return builder.build()
    }
}
