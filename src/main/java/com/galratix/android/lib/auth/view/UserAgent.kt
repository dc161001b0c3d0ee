package com.galratix.android.lib.auth.view

import android.content.Context
import android.util.Log
import com.galratix.android.lib.auth.BuildConfig

/**
 * Adds the sign-in library's version and the app's package to a web view's user agent, so the
 * sign-in pages can tell the app's web view from a browser.
 */
internal fun Context.overrideUserAgent(userAgent: String?, tag: String): String {
    // A null user agent becomes empty, and trim drops the leading space, so the result then starts
    // with "AuthSDK/".
    val override = "${userAgent.orEmpty()} AuthSDK/${BuildConfig.SDK_VERSION_NAME} ($packageName)".trim()
    Log.d(tag, "User-Agent: $override")
    return override
}
