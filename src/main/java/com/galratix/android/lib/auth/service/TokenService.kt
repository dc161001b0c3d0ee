package com.galratix.android.lib.auth.service

import com.galratix.android.lib.auth.listener.TokenEventListener
import com.galratix.android.lib.auth.model.AccessToken

/**
 * Issues, refreshes, revokes and loads the stored access token.
 */
interface TokenService {
    fun issueAccessToken(authCode: String, listener: TokenEventListener?)

    fun refreshAccessToken(listener: TokenEventListener?)

    fun revokeAccessToken()

    /**
     * Returns null when no access token is stored.
     */
    fun load(): AccessToken?
}
