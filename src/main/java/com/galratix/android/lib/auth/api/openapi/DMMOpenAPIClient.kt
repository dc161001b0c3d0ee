/*
 * Base for gateway API clients. It reads the app config once at construction and gives subclasses
 * the gateway base URL, the redirect URI and a Basic auth key; each subclass builds its own
 * request in createRequest.
 */
package com.galratix.android.lib.auth.api.openapi

import android.util.Base64
import com.galratix.android.lib.auth.Config
import com.galratix.android.lib.auth.api.APIClient
import com.galratix.android.lib.auth.api.HttpClient
import com.galratix.android.lib.auth.api.json.DMMOpenAPIResponse
import com.galratix.android.lib.auth.service.ConfigService

/**
 * DMM OpenAPI とやりとりをするためのクラス
 */
abstract class DMMOpenAPIClient<T : DMMOpenAPIResponse>(client: HttpClient) : APIClient<DMMOpenAPICallback<T>>(client) {
    private val config: Config = ConfigService.config

    private val clientId: String = config.clientID
    private val clientSecret: String = config.clientSecret
    protected val redirectUri: String = config.redirectUri

    protected fun getBaseUrl() = "https://gw.dmmapis.com"

    /**
     * Recomputed on each read: "clientId:clientSecret" Base64-encoded without line breaks.
     */
    protected val authKey: String
        get() = Base64.encodeToString(
            "$clientId:$clientSecret".toByteArray(),
            Base64.NO_WRAP
        )
}
