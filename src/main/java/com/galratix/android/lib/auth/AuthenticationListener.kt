package com.galratix.android.lib.auth

import com.galratix.android.lib.auth.listener.TokenEventCancelReason
import com.galratix.android.lib.auth.model.HttpError

/**
 * Receives the outcome of the login or register screen, through [AuthActivityObserver].
 */
interface AuthenticationListener {
    fun onSuccess(accessToken: String)

    fun onFailure(error: HttpError)

    /**
     * reason says why no token came, such as USER_OPERATION when the user closed the screen.
     */
    fun onCancel(reason: TokenEventCancelReason)
}
