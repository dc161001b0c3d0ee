/*
 * Holds one process-wide authentication listener and delivers it a single outcome: each notify
 * method calls it if set, then clears it.
 */
package com.galratix.android.lib.auth

import com.galratix.android.lib.auth.listener.TokenEventCancelReason
import com.galratix.android.lib.auth.model.HttpError

object AuthActivityObserver {

    private var listener: AuthenticationListener? = null

    fun observe(listener: AuthenticationListener) {
        this.apply {
            // 既に登録済みのリスナーは上書きしない
            if (this.listener == null) {
                this.listener = listener
            }
        }
    }

    fun notifySuccess(accessToken: String) {
        listener?.onSuccess(accessToken)
        // Clearing after delivery makes later notify calls no-ops and lets observe accept a new
        // listener.
        listener = null
    }

    fun notifyFailure(error: HttpError) {
        listener?.onFailure(error)
        listener = null
    }

    fun notifyCancel(reason: TokenEventCancelReason) {
        listener?.onCancel(reason)
        listener = null
    }

    fun hasObserver(): Boolean {
        return (listener != null)
    }

    fun cancel() {
        // cancel drops the listener without notifying it.
        listener = null
    }
}
