package com.galratix.android.lib.auth.listener

import com.galratix.android.lib.auth.model.HttpError

/**
 * Receives the steps and the outcome of issuing, exchanging or refreshing an access token.
 */
interface TokenEventListener {
    fun onStartPublishToken()

    fun onCompleteLogin(accessToken: String)

    /**
     * A cancel carries only a reason; an HttpError goes to onFailedLogin instead.
     */
    fun onCancelLogin(reason: TokenEventCancelReason)

    fun onFailedLogin(error: HttpError)
}
