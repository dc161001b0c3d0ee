/*
 * Base for API calls: a subclass builds the request, connect hands it to the HttpClient, and the
 * stored Future lets cancel stop it or waiting block for the response.
 */
package com.galratix.android.lib.auth.api

import java.util.concurrent.Future

abstract class APIClient<T : HttpCallback>(private val client: HttpClient) {

    private var future: Future<HttpResponse>? = null

    fun connect(callback: T? = null) {
        future = client.connect(createRequest(), callback)
    }

    fun cancel() {
        future?.let {
            if (!it.isDone) {
                it.cancel(true)
            }
        }
    }

    fun waiting(): HttpResponse? = try {
        future?.get()
    } catch (e: Exception) {
        null
    }

    protected abstract fun createRequest(): HttpRequest
}
