/*
 * Issues a session ID through the API client, stores it in preferences, and reads it back later.
 * issueSessionID hands the client a callback that logs each request event and forwards it to the
 * optional listener. The result arrives only through that callback. getSessionID reads the stored
 * values and builds a SessionID only when both parts are present. Apart from the injected
 * preferences and client, the class keeps no state.
 */
package com.galratix.android.lib.auth.service

import android.util.Log

import com.galratix.android.lib.auth.api.HttpRequest
import com.galratix.android.lib.auth.api.json.DMMOpenAPIError
import com.galratix.android.lib.auth.api.json.SessionIDResponse
import com.galratix.android.lib.auth.api.json.convertToApiError
import com.galratix.android.lib.auth.api.openapi.DMMOpenAPICallback
import com.galratix.android.lib.auth.api.openapi.IssueSessionAPIClient
import com.galratix.android.lib.auth.listener.SessionEventCancelReason
import com.galratix.android.lib.auth.listener.SessionEventListener
import com.galratix.android.lib.auth.model.HttpError
import com.galratix.android.lib.auth.model.SessionID
import com.galratix.android.lib.auth.pref.SessionIdPreferences

internal class SessionServiceImpl(
    private val preferences: SessionIdPreferences,
    private val issueSessionIdApi: IssueSessionAPIClient
) : SessionService {

    override fun issueSessionID(userId: String, accessToken: String, listener: SessionEventListener?) {

        // With a null listener, events are only logged, but a successful response is still saved.
        val callback = object : DMMOpenAPICallback<SessionIDResponse>() {
            override fun onStart(request: HttpRequest) {
                Log.d(TAG, "セッション発行処理開始")
                listener?.onStartSession()
            }

            override fun onSuccess(model: SessionIDResponse) {
                Log.d(TAG, "セッション発行成功")
                // Saving comes before the listener is notified, so a getSessionID call made inside
                // onCompleteSession already sees the new IDs.
                save(model)
                listener?.onCompleteSession(SessionID(model.body.secureId, model.body.uniqueId))
            }

            override fun onFailure(error: DMMOpenAPIError) {
                Log.d(TAG, "セッション発行失敗")
                // An error reported by the API is wrapped as ServerError, keeping it apart from
                // the InternalError built in onError.
                val serverError = HttpError.ServerError(error.convertToApiError())
                Log.e(TAG, serverError.logMessage)
                listener?.onFailedSession(serverError)
            }

            override fun onError(e: Throwable) {
                Log.d(TAG, "セッション発行失敗")
                // The incoming throwable is wrapped so both failure paths give the listener an
                // HttpError.
                val internalError = HttpError.InternalError(e)
                Log.e(TAG, internalError.logMessage)
                listener?.onFailedSession(internalError)
            }

            override fun onCancel() {
                Log.d(TAG, "セッション発行キャンセル")
                // Every cancellation is reported with the NETWORK_INTERRUPT reason.
                listener?.onCancelSessions(SessionEventCancelReason.NETWORK_INTERRUPT)
            }
        }

        issueSessionIdApi.issueSessionId(userId, accessToken, callback)
    }

    override fun getSessionID(): SessionID? {
        val secureId = preferences.secureId
        // The unique ID is only read once a secure ID exists
        val uniqueId = secureId?.let { preferences.uniqueId }
        // If either part is missing, the result is null. For example, a stored secure ID with no
        // unique ID gives null.
        return when {
            secureId != null && uniqueId != null -> SessionID(secureId, uniqueId)
            else -> null
        }
    }

    /**
     * Writes the secure ID and then the unique ID from the response body. getSessionID returns a
     * value only once both writes have taken effect.
     */
    internal fun save(response: SessionIDResponse) {
        response.body.also {
            preferences.putSecureId(it.secureId)
            preferences.putUniqueId(it.uniqueId)
        }
    }

    companion object {
        internal val TAG = SessionServiceImpl::class.java.simpleName
    }
}
