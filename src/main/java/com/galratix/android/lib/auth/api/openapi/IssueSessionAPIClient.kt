/*
 * Requests a session ID for a user. issueSessionId stores the user ID and access token in fields,
 * then calls connect. createRequest reads those fields to build a JSON POST with bearer
 * authorization. The callback parses the reply as SessionIDResponse.
 */
package com.galratix.android.lib.auth.api.openapi

import com.galratix.android.lib.auth.api.HttpClient
import com.galratix.android.lib.auth.api.HttpRequest
import com.galratix.android.lib.auth.api.HttpRequestBuilder
import com.galratix.android.lib.auth.api.constant.HttpMediaType
import com.galratix.android.lib.auth.api.constant.HttpMethod
import com.galratix.android.lib.auth.api.json.IssueSessionIdRequest
import com.galratix.android.lib.auth.api.json.SessionIDResponse
import java.net.URL
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * IssueSession の API を提供するクラス
 */
class IssueSessionAPIClient(client: HttpClient) : DMMOpenAPIClient<SessionIDResponse>(client) {

    /**
     * Both fields stay null until the first issueSessionId call, and each later call overwrites
     * them.
     */
    private var issueSessionIdRequest: IssueSessionIdRequest? = null
    private var accessToken: String? = null

    companion object {
        private const val PATH_CONNECT_ISSUE_SESSION_ID = "/connect/v1/issueSessionId"
    }

    fun issueSessionId(userId: String, accessToken: String, callback: DMMOpenAPICallback<SessionIDResponse>? = null) {
        this.issueSessionIdRequest = IssueSessionIdRequest(userId = userId)
        this.accessToken = accessToken

        connect(callback)
    }

    override fun createRequest(): HttpRequest {
        // Throws IllegalStateException if createRequest runs before issueSessionId has stored its
        // arguments.
        val issueSessionIdRequest = checkNotNull(issueSessionIdRequest) { "must set userId" }
        val accessToken = checkNotNull(accessToken) { "must set access_token" }

        val builder = HttpRequestBuilder(URL(getBaseUrl().plus(PATH_CONNECT_ISSUE_SESSION_ID)))
        builder.apply {
            method(HttpMethod.POST)
            authorizationBearer(accessToken)
            accept(HttpMediaType.JSON)
            contentType(HttpMediaType.JSON)
            // The body is the JSON encoding of the IssueSessionIdRequest built from the user ID.
            body(Json.encodeToString(issueSessionIdRequest))
        }
        return builder.build()
    }
}
