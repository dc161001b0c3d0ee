package com.galratix.android.lib.auth

import android.net.Uri
import com.galratix.android.lib.auth.service.ConfigService

/**
 * Builds the sign-in or sign-up page URL. Configured web page options become query parameters, and
 * the dark mode option is added after them.
 */
fun generateUrl(type: AuthenticationType, isGeneral: Boolean, isNightMode: Boolean): String {
    val urlBase = if (isGeneral) "https://accounts.portal-general.example" else "https://accounts.portal-main.example"
    val clientID = ConfigService.config.clientID
    val urlSuffix = when (type) {
        AuthenticationType.LOGIN -> "/app/service/login/password?response_type=code&client_id=$clientID"
        AuthenticationType.REGISTER -> "/app/welcome/signup/email?client_id=$clientID"
    }
    val config = ConfigService.config
    val webPageOptionList = config
        .webPageOptionList
        .toMutableList()
        .apply {
            // A null colorStyle or null webColorScheme yields false here, so no dark mode
            // parameter is added.
            if (config.colorStyle?.webColorScheme?.isDarkMode(isNightMode) == true) {
                add(WebPageOptionInternal.DARK_MODE)
            }
        }

    // Parsing before appending lets Uri.Builder encode each option key and value instead of
    // concatenating them raw.
    val builder = Uri.parse("$urlBase$urlSuffix").buildUpon()

    webPageOptionList.forEach {
        builder.appendQueryParameter(it.key, it.value)
    }

    return builder.build().toString()
}
