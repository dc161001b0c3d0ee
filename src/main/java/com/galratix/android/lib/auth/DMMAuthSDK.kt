/*
 * Public entry point of the auth library. init stores the Config globally, while each instance
 * gets its token, session and cookie services from ServiceLocator when it is constructed. Token
 * getters read through tokenService.load() on every call. The launch methods register one
 * AuthenticationListener with AuthActivityObserver before starting AuthActivity. issueSessionID
 * checks the stored user ID and access token before handing off to SessionService.
 */
package com.galratix.android.lib.auth

import android.content.Context
import android.content.Intent
import android.util.Log
import com.galratix.android.lib.auth.listener.SessionEventCancelReason
import com.galratix.android.lib.auth.listener.SessionEventListener
import com.galratix.android.lib.auth.listener.TokenEventListener
import com.galratix.android.lib.auth.model.AccessToken
import com.galratix.android.lib.auth.model.IDToken
import com.galratix.android.lib.auth.model.SessionID
import com.galratix.android.lib.auth.service.ConfigService
import com.galratix.android.lib.auth.service.CookieService
import com.galratix.android.lib.auth.service.SessionService
import com.galratix.android.lib.auth.service.TokenService
import kotlin.jvm.JvmStatic

class DMMAuthSDK(private val context: Context) {

    private val tokenService: TokenService =
        ServiceLocator.provideTokenService(context)

    private val sessionService: SessionService =
        ServiceLocator.provideSessionService(context)

    private val cookieService: CookieService =
        ServiceLocator.provideCookieService(context)

    /**
     * Nothing is cached: every read calls load() again, so two getters called in a row each
     * trigger a separate load.
     */
    private val tokenModel: AccessToken?
        get() = tokenService.load()

    fun isAuthorized(): Boolean {
        // Null, empty and whitespace-only tokens all count as not authorized.
        return !tokenModel?.token.isNullOrBlank()
    }

    fun getAccessToken(): String? = tokenModel?.token

    fun getTokenType(): String? =
        tokenModel?.type

    fun getTokenExpire(): Int? =
        tokenModel?.expire

    fun getTokenScope(): String? =
        tokenModel?.scope

    fun getRefreshToken(): String? =
        tokenModel?.refreshToken

    fun getIdToken(): IDToken? =
        tokenModel?.idToken

    fun getUserId(): String? =
        tokenModel?.idToken?.userId

    fun launchRegisterScreen(isGeneral: Boolean, listener: AuthenticationListener) {
        if (AuthActivityObserver.hasObserver()) {
            // 同時に二つ以上開かないようにする
            return
        }

        // The listener is registered before the activity starts, so the hasObserver guard rejects
        // later launches while it stays registered.
        AuthActivityObserver.observe(listener)
        context.apply {
            // Inside with, this is the Intent, while startActivity resolves to the surrounding
            // Context.
            with(Intent(context, AuthActivity::class.java)) {
                putExtra(
                    AuthActivity.KEY_AUTHENTICATION_REQUEST,
                    AuthenticationRequest(isGeneral, AuthenticationType.REGISTER)
                )
                // NEW_TASK lets the activity start even when context is an application context
                // rather than an Activity.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(this)
            }
        }
    }

    fun launchLoginScreen(isGeneral: Boolean, listener: AuthenticationListener) {
        if (AuthActivityObserver.hasObserver()) {
            // 同時に二つ以上開かないようにする
            return
        }

        AuthActivityObserver.observe(listener)
        context.apply {
            with(Intent(context, AuthActivity::class.java)) {
                putExtra(
                    AuthActivity.KEY_AUTHENTICATION_REQUEST,
                    AuthenticationRequest(isGeneral, AuthenticationType.LOGIN)
                )
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(this)
            }
        }
    }

    fun launchLoginScreenForIntent(isGeneral: Boolean, listener: AuthenticationListener) {
        if (AuthActivityObserver.hasObserver()) {
            // 同時に二つ以上開かないようにする
            return
        }

        AuthActivityObserver.observe(listener)
        context.apply {
            with(Intent(context, AuthActivity::class.java)) {
                putExtra(
                    AuthActivity.KEY_AUTHENTICATION_REQUEST,
                    AuthenticationRequest(isGeneral, AuthenticationType.LOGIN)
                )
                // Same as launchLoginScreen except for this extra, passed to AuthActivity under
                // KEY_FORCE_LAUNCH_WEB_VIEW.
                putExtra(
                    AuthActivity.KEY_FORCE_LAUNCH_WEB_VIEW,
                    true
                )
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(this)
            }
        }
    }

    @JvmOverloads
    fun issueAccessToken(authCode: String, listener: TokenEventListener? = null) =
        tokenService.issueAccessToken(authCode, listener)

    /**
     * Delegates to refreshAccessToken, so any decision about whether a refresh is needed rests
     * with TokenService.
     */
    @JvmOverloads
    fun refreshAccessTokenIfNeeded(listener: TokenEventListener? = null) =
        tokenService.refreshAccessToken(listener)

    @JvmOverloads
    fun issueSessionID(listener: SessionEventListener? = null) {
        // The user ID is checked first, so when both values are missing the listener receives
        // NO_USER_ID. Blank strings count as missing, and in either case the service is never
        // called.
        val userId = getUserId()
        if (userId.isNullOrBlank()) {
            Log.d(TAG, "セッション発行キャンセル")
            listener?.onCancelSessions(SessionEventCancelReason.NO_USER_ID)
            return
        }

        val accessToken = getAccessToken()
        if (accessToken.isNullOrBlank()) {
            Log.d(TAG, "セッション発行キャンセル")
            listener?.onCancelSessions(SessionEventCancelReason.NO_ACCESS_TOKEN)
            return
        }
        sessionService.issueSessionID(userId = userId, accessToken = accessToken, listener = listener)
    }

    /**
     * Revocation is delegated entirely to TokenService, and nothing is cleared here.
     */
    fun logout() = tokenService.revokeAccessToken()

    internal fun setDMMSession(sessionID: SessionID) =
        cookieService.setDMMSession(sessionID = sessionID)

    companion object {
        private val TAG = DMMAuthSDK::class.java.simpleName

        internal const val KEY_DMM_AUTH_CODE = "dmm_auth_code"
        internal const val KEY_COMPLETE_CONTINUES_LOGIN = "complete_continues_login"

        // Static, so Java callers can call DMMAuthSDK.init without going through the companion.
        @JvmStatic
        fun init(config: Config) {
            ConfigService.initConfig(config)
        }
    }
}
