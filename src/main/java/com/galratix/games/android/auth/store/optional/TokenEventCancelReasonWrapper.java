/*
 * Maps each SDK token cancel reason to an error wrapper with a message and retry and re-login
 * flags. Entries built with the two-argument constructor retry and re-login. USER_OPERATION does
 * neither, and the network and in-period entries retry without logout.
 */
package com.galratix.games.android.auth.store.optional;

import android.content.Context;

import com.galratix.android.lib.auth.listener.TokenEventCancelReason;
import com.galratix.games.android.store.optional.auth.R;

public enum TokenEventCancelReasonWrapper implements ErrorWrapper {

    /**
     * The activity intercepts this one and continues to session issuance, so it is never reported.
     */
    TOKEN_IS_IN_PERIOD(TokenEventCancelReason.TOKEN_IS_IN_PERIOD,
                       R.string.error_login_failed, true, false),
    FAIL_LOAD_PREFERENCE(TokenEventCancelReason.FAIL_LOAD_PREFERENCE,
                         R.string.error_login_failed),
    UNKNOWN_HOST(TokenEventCancelReason.UNKNOWN_HOST,
                 R.string.error_login_failed),
    REQUEST_IS_NULL(TokenEventCancelReason.REQUEST_IS_NULL,
                    R.string.error_login_failed),
    NO_AUTH_CODE(TokenEventCancelReason.NO_AUTH_CODE,
                 R.string.error_login_failed),
    NO_REDIRECT_PATH(TokenEventCancelReason.NO_REDIRECT_PATH,
                     R.string.error_login_failed),
    NO_REDIRECT_URI(TokenEventCancelReason.NO_REDIRECT_URI,
                    R.string.error_login_failed),
    /**
     * The user cancelled: a cancel message, no retry and no logout.
     */
    USER_OPERATION(TokenEventCancelReason.USER_OPERATION,
                   R.string.error_login_cancel, false, false),
    NO_REFRESH_TOKEN(TokenEventCancelReason.NO_REFRESH_TOKEN,
                     R.string.error_login_failed),

    NO_ACCESS_TOKEN(TokenEventCancelReason.NO_ACCESS_TOKEN,
                    R.string.error_login_failed),
    /**
     * Network interruption allows a retry but keeps the login.
     */
    NETWORK_INTERRUPT(TokenEventCancelReason.NETWORK_INTERRUPT,
                      R.string.error_network, true, false),
    /**
     * Fallback with no reason of its own. valueFrom returns it for null or unmatched reasons, and
     * it never matches in the loop because a non-null reason is never equal to null.
     */
    UNKNOWN_ERROR(null,
                  R.string.error_login_failed);

    private final TokenEventCancelReason reason;
    private final int errorMessageResId;
    private final boolean isRetryReason;
    private final boolean isReLoginReason;

    private TokenEventCancelReasonWrapper(TokenEventCancelReason reason,
                                          int errorMessageResId,
                                          boolean isRetryReason,
                                          boolean isReLoginReason) {
        this.reason = reason;
        this.errorMessageResId = errorMessageResId;
        this.isRetryReason = isRetryReason;
        this.isReLoginReason = isReLoginReason;
    }

    private TokenEventCancelReasonWrapper(TokenEventCancelReason reason,
                                          int errorMessageResId) {
        this(reason, errorMessageResId, true, true);
    }

    /**
     * Identity comparison is enough because both sides are enum constants. For example,
     * NO_AUTH_CODE returns the NO_AUTH_CODE wrapper, and a reason with no entry returns
     * UNKNOWN_ERROR.
     */
    public static TokenEventCancelReasonWrapper valueFrom(TokenEventCancelReason reason) {
        if (reason == null) {
            return UNKNOWN_ERROR;
        }
        TokenEventCancelReasonWrapper[] wrappers = TokenEventCancelReasonWrapper.values();
        for (TokenEventCancelReasonWrapper wrapper : wrappers) {
            if (reason == wrapper.reason) {
                return wrapper;
            }
        }
        return UNKNOWN_ERROR;
    }

    @Override
    public String getErrorCode() {
        // The code is this wrapper's own constant name, not an OpenAPI code.
        return name();
    }

    @Override
    public String getErrorString(Context context) {
        if (context == null) {
            return null;
        }
        return context.getString(errorMessageResId, name());
    }

    @Override
    public boolean isRetry() {
        return isRetryReason;
    }

    @Override
    public boolean isReLogin() {
        return isReLoginReason;
    }
}
