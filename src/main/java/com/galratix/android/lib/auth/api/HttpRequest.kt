/*
 * Holds the URL, method, headers and body that HttpClient sends.
 */
package com.galratix.android.lib.auth.api

import com.galratix.android.lib.auth.api.constant.HttpMethod
import java.net.URL

data class HttpRequest(
    val url: URL,
    val method: HttpMethod,
    val header: Map<String, String>,
    val body: String
)
