/*
 * Revokes an access token. revokeAccessToken stores the token and calls connect, and createRequest
 * sends it in a form-encoded POST body. Because the callback type is DMMOpenAPIEmptyResponse, a
 * success status is reported without reading the response body.
 */
package com.galratix.android.lib.auth.api.openapi

import com.galratix.android.lib.auth.api.HttpClient
import com.galratix.android.lib.auth.api.HttpRequest
import com.galratix.android.lib.auth.api.HttpRequestBuilder
import com.galratix.android.lib.auth.api.constant.HttpMediaType
import com.galratix.android.lib.auth.api.constant.HttpMethod
import com.galratix.android.lib.auth.api.json.DMMOpenAPIEmptyResponse
import java.net.URL

/**
 * Token を失効させる API を提供するクラス
 */
class RevokeTokenAPIClient(client: HttpClient) : DMMOpenAPIClient<DMMOpenAPIEmptyResponse>(client) {

    /**
     * Reading this in createRequest before revokeAccessToken has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var accessToken: String

    companion object {
        private const val PATH_AUTHORIZATION_REVOKE = "/authorization/v1/token/revoke"
    }

    fun revokeAccessToken(accessToken: String, callback: DMMOpenAPICallback<DMMOpenAPIEmptyResponse>? = null) {
        this.accessToken = accessToken
        connect(callback)
    }

    override fun createRequest(): HttpRequest {
        val builder = HttpRequestBuilder(URL(getBaseUrl().plus(PATH_AUTHORIZATION_REVOKE)))
        // A single form field; for example, a token abc gives the body token=abc.
        val body = StringBuilder()
            .append("token=")
            .append(accessToken)
            .toString()
        builder.apply {
            method(HttpMethod.POST)
            accept(HttpMediaType.JSON)
            contentType(HttpMediaType.FORM)
            body(body)
        }
        return builder.build()
    }
}
