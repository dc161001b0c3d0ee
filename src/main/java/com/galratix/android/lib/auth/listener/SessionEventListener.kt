package com.galratix.android.lib.auth.listener

import com.galratix.android.lib.auth.model.HttpError
import com.galratix.android.lib.auth.model.SessionID

/**
 * Receives the steps and the outcome of issuing a session id.
 */
interface SessionEventListener {
    fun onStartSession()

    fun onCompleteSession(result: SessionID)

    /**
     * NETWORK_INTERRUPT means the request was cancelled; an HttpError goes to onFailedSession
     * instead.
     */
    fun onCancelSessions(reason: SessionEventCancelReason)

    fun onFailedSession(error: HttpError)
}
