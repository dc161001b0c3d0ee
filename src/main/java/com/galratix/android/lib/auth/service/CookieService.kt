package com.galratix.android.lib.auth.service

import com.galratix.android.lib.auth.model.SessionID

/**
 * Keeps the web view's session cookies.
 */
interface CookieService {
    /**
     * sessionID is the issued session id, kept as a web view cookie.
     */
    fun setDMMSession(sessionID: SessionID)

    fun renewalCookie()

    fun showLog()
}
