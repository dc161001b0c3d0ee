/*
 * Manages login tokens: it exchanges an authorization code for tokens, refreshes and extends them,
 * revokes them and reads them back from preferences. Each network operation gives the token API
 * client an anonymous callback. That callback turns server failures, thrown errors and
 * cancellation into HttpError values or cancel reasons for the optional TokenEventListener.
 * Successful responses go through save into TokenPreferences, and load rebuilds an AccessToken
 * from the same keys, so the two must agree on which fields are stored. When the config enables
 * automatic extension, issuing and refreshing both chain into exchangeAccessToken, which then
 * becomes the step that reports completion.
 */
package com.galratix.android.lib.auth.service

import android.util.Log

import com.galratix.android.lib.auth.api.HttpRequest
import com.galratix.android.lib.auth.api.json.DMMOpenAPIEmptyResponse
import com.galratix.android.lib.auth.api.json.DMMOpenAPIError
import com.galratix.android.lib.auth.api.json.TokenResponse
import com.galratix.android.lib.auth.api.json.convertToApiError
import com.galratix.android.lib.auth.api.openapi.DMMOpenAPICallback
import com.galratix.android.lib.auth.api.openapi.RevokeTokenAPIClient
import com.galratix.android.lib.auth.api.openapi.TokenAPIClient
import com.galratix.android.lib.auth.listener.TokenEventCancelReason
import com.galratix.android.lib.auth.listener.TokenEventListener
import com.galratix.android.lib.auth.model.AccessToken
import com.galratix.android.lib.auth.model.HttpError
import com.galratix.android.lib.auth.model.IDToken
import com.galratix.android.lib.auth.pref.TokenPreferences

import java.util.Calendar
import java.util.Date

import org.json.JSONException

/**
 * トークンサービスの実装
 *
 * @property preferences トークンの保存先設定
 * @property jwtService JWT関連の処理
 * @property tokenApi トークンAPI関連の処理
 * @property revokeTokenApi トークン削除API関連の処理
 */
class TokenServiceImpl(
    private val preferences: TokenPreferences,
    internal val jwtService: JWTService,
    private val cookieService: CookieService,
    private val tokenApi: TokenAPIClient,
    private val revokeTokenApi: RevokeTokenAPIClient
) : TokenService {

    /**
     * 認証コードをもとにトークンを取得する
     *
     * @param authCode 認証コード
     * @param listener 結果のリスナー
     */
    override fun issueAccessToken(authCode: String, listener: TokenEventListener?) {
        // An empty code is rejected before any request is made, so the listener gets a cancel
        // rather than a failure and onStart is never called.
        if (authCode.isEmpty()) {
            listener?.onCancelLogin(TokenEventCancelReason.NO_AUTH_CODE)
            return
        }
        tokenApi.issueAccessToken(authCode, object : DMMOpenAPICallback<TokenResponse>() {
            override fun onStart(request: HttpRequest) {
                Log.d(TAG, "トークン発行処理開始")
                listener?.onStartPublishToken()
            }

            override fun onSuccess(model: TokenResponse) {
                val idToken = model.body.idToken
                // The response's ID token is passed with the configured secret key to
                // jwtService.certificate, and tokens are saved only on a Success result.
                val secretKey = ConfigService.config.secretKey
                val result = jwtService.certificate(idToken, secretKey)
                when (result) {
                    is CertificateResult.Success -> {
                        save(model)
                        // With automatic extension on, onCompleteLogin is deferred to
                        // exchangeAccessToken's callback, and it receives the extended token
                        // instead of this one.
                        if (ConfigService.config.extendTokenAutomatically) {
                            exchangeAccessToken(model.body.accessToken, listener)
                        } else {
                            listener?.onCompleteLogin(model.body.accessToken)
                        }
                    }
                    is CertificateResult.Failure -> {
                        Log.d(TAG, "トークン発行失敗")
                        // Every failure path of issuing (certificate failure, server error, thrown
                        // error, cancel) clears stored tokens and renews cookies, so a
                        // half-finished login leaves nothing behind.
                        clearLocalData()
                        listener?.onFailedLogin(HttpError.InternalError(result.throwable))
                    }
                }
            }

            override fun onFailure(error: DMMOpenAPIError) {
                Log.d(TAG, "トークン発行失敗")
                val serverError = HttpError.ServerError(error.convertToApiError())
                Log.e(TAG, serverError.logMessage)
                clearLocalData()
                listener?.onFailedLogin(serverError)
            }

            override fun onError(e: Throwable) {
                Log.d(TAG, "トークン発行失敗")
                val internalError = HttpError.InternalError(e)
                Log.e(TAG, internalError.logMessage)
                clearLocalData()
                listener?.onFailedLogin(internalError)
            }

            override fun onCancel() {
                Log.d(TAG, "トークン発行キャンセル")
                clearLocalData()
                listener?.onCancelLogin(TokenEventCancelReason.NETWORK_INTERRUPT)
            }
        })
    }

    /**
     * 保存されているリフレッシュトークンを使用してトークンを更新する。
     *
     * @param listener 結果のリスナー
     */
    override fun refreshAccessToken(listener: TokenEventListener?) {
        // Checks run in this order: a complete stored token, closeness to expiry, then a non-empty
        // refresh token. Each failed check maps to its own cancel reason, and no request is sent.
        val token = load()
        if (token == null) {
            listener?.onCancelLogin(TokenEventCancelReason.FAIL_LOAD_PREFERENCE)
            return
        }

        val needRefresh = needRefresh(token.expire, System.currentTimeMillis())
        if (!needRefresh) {
            Log.d(TAG, "トークン有効期間に猶予があるためリフレッシュしませんでした。(${token.expire})")
            listener?.onCancelLogin(TokenEventCancelReason.TOKEN_IS_IN_PERIOD)
            return
        }

        val refreshToken = token.refreshToken
        if (refreshToken.isEmpty()) {
            Log.e(TAG, "refresh_token文字列が空です")
            listener?.onCancelLogin(TokenEventCancelReason.NO_REFRESH_TOKEN)
            return
        }
        // Unlike issuing, the refreshed response's ID token is not passed through certificate
        // here. Failures leave the stored tokens untouched, so a later attempt can still find
        // them.
        tokenApi.refreshToken(refreshToken, object : DMMOpenAPICallback<TokenResponse>() {
            override fun onStart(request: HttpRequest) {
                Log.d(TAG, "トークンリフレッシュ処理開始")
            }

            override fun onSuccess(model: TokenResponse) {
                Log.d(TAG, "トークンリフレッシュ成功")
                // save keeps the previously stored ID and refresh tokens when the response omits
                // them, so load can still rebuild a full AccessToken after a refresh that returns
                // only a new access token.
                save(model)
                if (ConfigService.config.extendTokenAutomatically) {
                    exchangeAccessToken(model.body.accessToken, listener)
                } else {
                    listener?.onCompleteLogin(model.body.accessToken)
                }
            }

            override fun onFailure(error: DMMOpenAPIError) {
                val serverError = HttpError.ServerError(error.convertToApiError())
                Log.e(TAG, serverError.logMessage)
                listener?.onFailedLogin(serverError)
            }

            override fun onError(e: Throwable) {
                val internalError = HttpError.InternalError(e)
                Log.e(TAG, internalError.logMessage)
                listener?.onFailedLogin(internalError)
            }

            override fun onCancel() {
                Log.d(TAG, "トークンリフレッシュキャンセル")
                listener?.onCancelLogin(TokenEventCancelReason.NETWORK_INTERRUPT)
            }
        })
    }

    /**
     * 保存されているアクセストークンの削除
     */
    override fun revokeAccessToken() {
        val accessToken = preferences.accessToken
        val refreshToken = preferences.refreshToken
        // Both stored tokens must be present. If either is missing, nothing is revoked and local
        // data is not cleared either.
        if (accessToken.isNullOrEmpty()) {
            Log.e(TAG, "access_tokenが空です")
            return
        }
        if (refreshToken.isNullOrEmpty()) {
            Log.e(TAG, "refresh_tokenが空です")
            return
        }
        // The revoke callbacks only log; they report nothing to callers and never touch stored
        // data.
        revokeTokenApi.revokeAccessToken(accessToken, object : DMMOpenAPICallback<DMMOpenAPIEmptyResponse>() {
            override fun onStart(request: HttpRequest) {
                Log.d(TAG, "アクセストークン削除処理開始")
            }

            override fun onSuccess(model: DMMOpenAPIEmptyResponse) {
                Log.d(TAG, "アクセストークン削除成功")
            }

            override fun onFailure(error: DMMOpenAPIError) {
                val serverError = HttpError.ServerError(error.convertToApiError())
                Log.e(TAG, serverError.logMessage)
            }

            override fun onError(e: Throwable) {
                val internalError = HttpError.InternalError(e)
                Log.e(TAG, internalError.logMessage)
            }

            override fun onCancel() {
                Log.d(TAG, "アクセストークン削除処理キャンセル")
            }
        })

        // The refresh token is sent through the same revokeAccessToken call as a second, separate
        // request.
        revokeTokenApi.revokeAccessToken(refreshToken, object : DMMOpenAPICallback<DMMOpenAPIEmptyResponse>() {
            override fun onStart(request: HttpRequest) {
                Log.d(TAG, "リフレッシュトークン削除処理開始")
            }

            override fun onSuccess(model: DMMOpenAPIEmptyResponse) {
                Log.d(TAG, "リフレッシュトークン削除成功")
            }

            override fun onFailure(error: DMMOpenAPIError) {
                val serverError = HttpError.ServerError(error.convertToApiError())
                Log.e(TAG, serverError.logMessage)
            }

            override fun onError(e: Throwable) {
                val internalError = HttpError.InternalError(e)
                Log.e(TAG, internalError.logMessage)
            }

            override fun onCancel() {
                Log.d(TAG, "リフレッシュトークン削除処理キャンセル")
            }
        })
        // Local data is cleared after both revoke calls are made, and no callback result affects
        // whether this runs.
        clearLocalData()
    }

    /**
     * 現在のトークン情報を取得する
     *
     * すべてのフィールドが保存されている場合のみ返す
     *
     * @return [AccessToken] ない場合や、ID トークンを解析できない場合は null を返す
     */
    override fun load(): AccessToken? {
        // Returns null as soon as any stored field is missing, so a partially written preference
        // set never yields an AccessToken.
        val token: String = preferences.idToken ?: return null
        var idToken: IDToken? = null
        try {
            // Only JSONException is caught, so an ID token that fails this way reads as no token,
            // while any other exception from parsing reaches the caller.
            idToken = jwtService.parseIdToken(token)
        } catch (e: JSONException) {
            // 解析できない場合は null のまま扱う
        }
        if (idToken == null) {
            return null
        }
        return AccessToken(
            token = preferences.accessToken ?: return null,
            type = preferences.accessTokenType ?: return null,
            expire = preferences.accessTokenExpire ?: return null,
            scope = preferences.accessTokenScope ?: return null,
            idToken = idToken,
            refreshToken = preferences.refreshToken ?: return null
        )
    }

    /**
     * 保存しているトークン情報を削除する
     */
    internal fun clearLocalData() {
        preferences.clear()
        // Cookies are renewed in the same step, so clearing tokens also resets the cookie state
        // handled by cookieService.
        cookieService.renewalCookie()
        Log.d(TAG, "内部データ削除完了")
    }

    /**
     * 保存されているアクセストークンを延長する
     *
     * Config.extendTokenAutomatically = trueのときはログイン完了後に必ず実行される
     *
     * @param accessToken 延長するアクセストークン
     * @param listener 処理の結果を受けるコールバック
     */
    internal fun exchangeAccessToken(accessToken: String, listener: TokenEventListener?) {
        // An empty token cancels with NO_ACCESS_TOKEN without calling the API.
        if (accessToken.isEmpty()) {
            Log.e(TAG, "access_token文字列が空です")
            listener?.onCancelLogin(TokenEventCancelReason.NO_ACCESS_TOKEN)
            return
        }
        tokenApi.exchangeToken(accessToken, object : DMMOpenAPICallback<TokenResponse>() {
            override fun onStart(request: HttpRequest) {
                Log.d(TAG, "トークン延長処理開始")
            }

            override fun onSuccess(model: TokenResponse) {
                Log.d(TAG, "トークン延長成功")
                // The extended response overwrites what issuing or refreshing saved just before,
                // and the listener receives its access token.
                save(model)
                listener?.onCompleteLogin(model.body.accessToken)
            }

            // Failures here do not clear local data, so the unextended token saved by the
            // preceding issue or refresh stays stored.
            override fun onFailure(error: DMMOpenAPIError) {
                Log.d(TAG, "トークン延長失敗")
                val serverError = HttpError.ServerError(error.convertToApiError())
                Log.e(TAG, serverError.logMessage)
                listener?.onFailedLogin(serverError)
            }

            override fun onError(e: Throwable) {
                Log.d(TAG, "トークン延長失敗")
                val internalError = HttpError.InternalError(e)
                Log.e(TAG, internalError.logMessage)
                listener?.onFailedLogin(internalError)
            }

            override fun onCancel() {
                Log.d(TAG, "トークン延長キャンセル")
                listener?.onCancelLogin(TokenEventCancelReason.NETWORK_INTERRUPT)
            }
        })
    }

    /**
     * 発行したトークン情報を保存する
     *
     * @param response トークン関連の保存する元データ
     */
    internal fun save(response: TokenResponse) {
        val body = response.body
        // Access token, type, expiry and scope are always overwritten, while the nullable ID and
        // refresh tokens are written only when the response carries them.
        preferences.putAccessToken(body.accessToken)
        preferences.putAccessTokenType(body.tokenType)
        preferences.putAccessTokenExpire(body.expiresIn)
        preferences.putAccessTokenScope(body.scope)
        if (body.idToken != null) {
            preferences.putIdToken(body.idToken)
        }
        if (body.refreshToken != null) {
            preferences.putRefreshToken(body.refreshToken)
        }
    }

    /**
     * 現在時刻 + 1時間の値が token_expire を過ぎているかどうかを返す
     *
     * @param expireTime 期限のタイムスタンプ
     * @param currentTimeMillis 現在のタイムスタンプ
     * @return token が期限を過ぎていた場合はtrue、過ぎていない場合はfalseを返す
     */
    fun needRefresh(expireTime: Int, currentTimeMillis: Long): Boolean {
        val calendar: Calendar = Calendar.getInstance()
        calendar.time = Date(currentTimeMillis)
        calendar.add(Calendar.HOUR, 1)
        val currentPlusOneHour: Date = calendar.time
        // expireTime is read as seconds and widened to Long before multiplying, so the product
        // cannot overflow Int. Example: now 1,700,000,000,000 ms plus one hour is
        // 1,700,003,600,000 ms. An expiry of 1,700,003,000 s becomes 1,700,003,000,000 ms, which
        // is earlier, so the result is true. An expiry of 1,700,004,000 s gives false.
        val expireDate = Date(expireTime.toLong() * 1000)
        Log.d(TAG, "current：$currentPlusOneHour")
        Log.d(TAG, "expireDate：$expireDate")
        // The comparison is strict, so an expiry exactly one hour from now does not call for a
        // refresh.
        return currentPlusOneHour > expireDate
    }

    companion object {
        /**
         * Log tag shared by every log call in this class, taken from the class's simple name.
         */
        private val TAG: String = TokenServiceImpl::class.java.simpleName
    }
}
