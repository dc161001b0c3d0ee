/*
 * Wraps OpenAPI error names that SpecifiedOpenApiError does not know. It always asks for retry and
 * re-login and uses the generic login-failed message.
 */
package com.galratix.games.android.auth.store.optional;

import android.content.Context;

import com.galratix.games.android.store.optional.auth.R;

public class UndefinedOpenApiError implements ErrorWrapper {

    /**
     * Same message resource for every unknown code, which differs only by the code put into it.
     */
    private static final int errorStringResId = R.string.error_login_failed;
    private final String errorCode;

    public UndefinedOpenApiError(String errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String getErrorCode() {
        return errorCode;
    }

    @Override
    public String getErrorString(Context context) {
        if (context == null) {
            return null;
        }
        // The raw error name is passed as the format argument.
        return context.getString(errorStringResId, errorCode);
    }

    @Override
    public boolean isRetry() {
        return true;
    }

    @Override
    public boolean isReLogin() {
        return true;
    }

}
