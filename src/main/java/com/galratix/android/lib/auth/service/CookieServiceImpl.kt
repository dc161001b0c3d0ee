/*
 * Writes a secure session id into WebView's process-wide CookieManager as a secid cookie for four
 * fixed hosts. It also renews the cookies of those hosts by dropping session-related pairs. Below
 * Lollipop each path first creates the CookieSyncManager and ends with sync(); from Lollipop on it
 * ends with flush() instead. renewalCookie() must read the cookies before clearing them, because
 * removeAllCookie empties the whole store.
 */
package com.galratix.android.lib.auth.service

import android.content.Context
import android.os.Build
import android.util.Log
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import com.galratix.android.lib.auth.model.SessionID

class CookieServiceImpl(private val context: Context) : CookieService {
    override fun setDMMSession(sessionID: SessionID) {
        // On these API levels CookieSyncManager.getInstance() throws unless createInstance has run
        // first, so it is created here before the sync at the end.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context).startSync()
        }

        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)

        val secureId = sessionID.secureId
        // Each host gets the same secure id, and the domain attribute widens the cookie to the
        // whole parent domain. For example, secureId "abc" becomes "secid=abc;
        // domain=.galratix.com; secure".
        cookieManager.setCookie(
            COOKIE_URL_WWW_COM,
            String.format(COOKIE_COM, secureId),
        )
        cookieManager.setCookie(
            COOKIE_URL_ACCOUNTS_COM,
            String.format(COOKIE_COM, secureId),
        )
        cookieManager.setCookie(
            COOKIE_URL_WWW_JP,
            String.format(COOKIE_JP, secureId),
        )
        cookieManager.setCookie(
            COOKIE_URL_ACCOUNTS_JP,
            String.format(COOKIE_JP, secureId),
        )

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync()
        } else {
            cookieManager.flush()
        }
    }

    /**
     * A host with no cookies yields null from getCookie and is skipped, so after renewal that host
     * has no cookies at all.
     */
    override fun renewalCookie() {
        removeExpiredCookie()

        val cookieCom = CookieManager.getInstance().getCookie(COOKIE_URL_WWW_COM)
        val cookieAccountCom = CookieManager.getInstance().getCookie(COOKIE_URL_ACCOUNTS_COM)
        val cookieJp = CookieManager.getInstance().getCookie(COOKIE_URL_WWW_JP)
        val cookieAccountJp = CookieManager.getInstance().getCookie(COOKIE_URL_ACCOUNTS_JP)

        // Must follow the four reads, since it removes every cookie, including the ones being
        // renewed.
        removeAllCookie()

        if (cookieCom != null) renewalCookie(cookieCom, COOKIE_URL_WWW_COM)
        if (cookieAccountCom != null) renewalCookie(cookieAccountCom, COOKIE_URL_ACCOUNTS_COM)
        if (cookieJp != null) renewalCookie(cookieJp, COOKIE_URL_WWW_JP)
        if (cookieAccountJp != null) renewalCookie(cookieAccountJp, COOKIE_URL_ACCOUNTS_JP)
    }

    // セッション関連以外の cookie を設定し直す
    private fun renewalCookie(cookie: String, domain: String) {
        // A value with no ';' holds one pair, which is restored unless it is session-related.
        if (cookie.isEmpty()) return

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context).startSync()
        }

        val cookieManager = CookieManager.getInstance()

        // Splitting leaves a leading space on each pair after the first, and the checks below
        // match substrings anywhere in a pair. For example, "lang=ja; secid=abc; ckcy=1" gives
        // "lang=ja", " secid=abc" and " ckcy=1"; the secid pair is dropped and the other two are
        // set again.
        val cookies = cookie.split(";")
        for (aCookie in cookies) {
            if (!aCookie.contains(COOKIE_SEC_ID) &&
                !aCookie.contains(COOKIE_ALT_HASH) &&
                !aCookie.contains(COOKIE_HAS_ALT_HASH) &&
                !aCookie.contains(COOKIE_INT_SESSION_ID) &&
                !aCookie.contains(COOKIE_INT_SESSION_ID_SECURE) &&
                !aCookie.contains(COOKIE_LOGIN_SESSION_ID) &&
                !aCookie.contains(COOKIE_LOGIN_SECURE_ID)
            ) {
                // getCookie returns only name=value pairs, so each pair is restored for this URL
                // without its former domain, expiry or secure attributes.
                cookieManager.setCookie(domain, aCookie)
            }
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync()
        } else {
            cookieManager.flush()
        }
    }

    /**
     * Does work only below Lollipop; on later levels it returns without touching the store.
     */
    private fun removeExpiredCookie() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context).startSync()
            val cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptCookie(true)
            cookieManager.removeExpiredCookie()
            CookieSyncManager.getInstance().sync()
        }
    }

    /**
     * Clears every cookie in the app's WebView store, not just those of the four hosts, and
     * renewalCookie restores only those four hosts.
     */
    private fun removeAllCookie() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context).startSync()
            CookieManager.getInstance().removeAllCookie()
            CookieSyncManager.getInstance().sync()
        } else {
            val cookieManager = CookieManager.getInstance()
            cookieManager.removeAllCookies(null)
            cookieManager.flush()
        }
    }

    /**
     * Reads the same four hosts as renewalCookie and logs each full value at debug level; a host
     * without cookies is logged as null.
     */
    override fun showLog() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context).startSync()
        }

        val cookieCom = CookieManager.getInstance().getCookie(COOKIE_URL_WWW_COM)
        val cookieAccountCom = CookieManager.getInstance().getCookie(COOKIE_URL_ACCOUNTS_COM)
        val cookieJp = CookieManager.getInstance().getCookie(COOKIE_URL_WWW_JP)
        val cookieAccountJp = CookieManager.getInstance().getCookie(COOKIE_URL_ACCOUNTS_JP)

        Log.d(TAG, "www.galratix.com Cookie:$cookieCom")
        Log.d(TAG, "accounts.galratix.com Cookie:$cookieAccountCom")
        Log.d(TAG, "www.dmm.co.jp Cookie:$cookieJp")
        Log.d(TAG, "accounts.dmm.co.jp Cookie:$cookieAccountJp")
    }

    companion object {
        private val TAG = CookieServiceImpl::class.java.simpleName
        private const val COOKIE_URL_WWW_COM = "https://www.galratix.com"
        private const val COOKIE_URL_ACCOUNTS_COM = "https://accounts.galratix.com"
        private const val COOKIE_URL_WWW_JP = "https://www.dmm.co.jp"
        private const val COOKIE_URL_ACCOUNTS_JP = "https://accounts.dmm.co.jp"
        private const val COOKIE_COM = "secid=%s; domain=.galratix.com; secure"
        private const val COOKIE_JP = "secid=%s; domain=.dmm.co.jp; secure"
        /**
         * These markers are matched as substrings of each pair in renewalCookie(cookie, domain),
         * so any pair containing one of them is not restored.
         */
        private const val COOKIE_SEC_ID = "secid="
        private const val COOKIE_ALT_HASH = "althash="
        private const val COOKIE_HAS_ALT_HASH = "has_althash="
        private const val COOKIE_INT_SESSION_ID = "INT_SESID="
        private const val COOKIE_INT_SESSION_ID_SECURE = "INT_SESID_SECURE="
        private const val COOKIE_LOGIN_SESSION_ID = "login_session_id="
        private const val COOKIE_LOGIN_SECURE_ID = "login_secure_id="
    }
}
