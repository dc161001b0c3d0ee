/*
 * Builds the library's services from a Context and creates new instances on every call instead of
 * holding singletons. provideTokenService wires token preferences, a JWT service, a cookie service
 * and two API clients that share one HttpClient. provideSessionService pairs session-ID
 * preferences with its own HttpClient.
 */
package com.galratix.android.lib.auth

import android.content.Context
import com.galratix.android.lib.auth.api.HttpClient
import com.galratix.android.lib.auth.api.openapi.IssueSessionAPIClient
import com.galratix.android.lib.auth.api.openapi.RevokeTokenAPIClient
import com.galratix.android.lib.auth.api.openapi.TokenAPIClient
import com.galratix.android.lib.auth.pref.SessionIdPreferences
import com.galratix.android.lib.auth.pref.TokenPreferences
import com.galratix.android.lib.auth.service.CookieService
import com.galratix.android.lib.auth.service.CookieServiceImpl
import com.galratix.android.lib.auth.service.JWTServiceImpl
import com.galratix.android.lib.auth.service.SessionService
import com.galratix.android.lib.auth.service.SessionServiceImpl
import com.galratix.android.lib.auth.service.TokenService
import com.galratix.android.lib.auth.service.TokenServiceImpl

internal object ServiceLocator {

    fun provideCookieService(context: Context): CookieService =
        CookieServiceImpl(context = context)

    fun provideTokenService(context: Context): TokenService {
        // One client is shared by the token issue and revoke calls, while session issuing gets a
        // separate client below.
        val httpClient = HttpClient()
        return TokenServiceImpl(
            preferences = TokenPreferences(context = context),
            jwtService = JWTServiceImpl(),
            cookieService = provideCookieService(context),
            tokenApi = TokenAPIClient(
                client = httpClient
            ),
            revokeTokenApi = RevokeTokenAPIClient(
                client = httpClient
            )
        )
    }

    fun provideSessionService(context: Context): SessionService {
        return SessionServiceImpl(
            preferences = SessionIdPreferences(context = context),
            issueSessionIdApi = IssueSessionAPIClient(client = HttpClient())
        )
    }
}
