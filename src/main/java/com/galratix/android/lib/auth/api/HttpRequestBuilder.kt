/*
 * Collects a method, headers and a body into an HttpRequest. Every setter writes into one map by
 * key, so the last value set for a header wins. build fails with IllegalStateException unless
 * method was called first. It also adds the ContentLength header itself, so a value set earlier
 * for that header is replaced.
 */
package com.galratix.android.lib.auth.api

import com.galratix.android.lib.auth.api.constant.HttpHeader
import com.galratix.android.lib.auth.api.constant.HttpMediaType
import com.galratix.android.lib.auth.api.constant.HttpMethod
import java.net.URL

class HttpRequestBuilder(private val url: URL) {
    private val header = mutableMapOf<String, String>()
    private var method: HttpMethod? = null
    private var body = ""

    fun header(key: String, value: String) {
        header[key] = value
    }

    fun header(key: HttpHeader, value: String) {
        header(key.code, value)
    }

    fun method(method: HttpMethod) {
        this.method = method
    }

    fun authorization(value: String) {
        header(HttpHeader.Authorization, value)
    }

    fun authorizationBearer(token: String) {
        authorization(AUTHORIZATION_BEARER + token)
    }

    fun authorizationBasic(token: String) {
        authorization(AUTHORIZATION_BASIC + token)
    }

    fun accept(value: String) {
        header(HttpHeader.Accept, value)
    }

    fun accept(type: HttpMediaType) {
        accept(type.code)
    }

    fun contentType(value: String) {
        header(HttpHeader.ContentType, value)
    }

    fun contentType(type: HttpMediaType, charset: String? = null) {
        when {
            // Example: a charset of "UTF-8" appends "; charset=UTF-8" after the media type code.
            charset != null -> contentType(type.code + CONTENT_TYPE_CHARSET + charset)
            else -> contentType(type.code)
        }
    }

    fun host(host: String) {
        header(HttpHeader.Host, host)
    }

    fun body(body: String) {
        this.body = body
    }

    fun build(): HttpRequest {
        // Counts bytes from toByteArray() in the default charset, not characters. On Android's
        // UTF-8, a two-character Japanese body gives "6".
        header(HttpHeader.ContentLength, body.toByteArray().size.toString())

        return HttpRequest(
            url = url,
            method = this.method
                ?: throw IllegalStateException("""HttpMethod is undefined. Make sure to call HttpRequestBuilder.method(HttpMethod).""".trimMargin()),
            header = header,
            body = body
        )
    }

    companion object {
        /**
         * The prefixes end in a space, so the token is appended directly after it.
         */
        const val AUTHORIZATION_BASIC = "Basic "
        const val AUTHORIZATION_BEARER = "Bearer "
        const val CONTENT_TYPE_CHARSET = "; charset="
    }
}
