package com.galratix.android.lib.auth.service

import com.galratix.android.lib.auth.listener.SessionEventListener
import com.galratix.android.lib.auth.model.SessionID

/**
 * Issues the session id and reads the stored one.
 */
interface SessionService {
    fun issueSessionID(userId: String, accessToken: String, listener: SessionEventListener?)

    /**
     * Returns null when no session id has been stored.
     */
    fun getSessionID(): SessionID?
}
