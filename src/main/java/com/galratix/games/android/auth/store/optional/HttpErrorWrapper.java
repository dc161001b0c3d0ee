/*
 * Error wrapper for failures that have no OpenAPI code: a null error object, network failure or
 * other auth exception. The constants are the codes put into the result.
 */
package com.galratix.games.android.auth.store.optional;

import android.content.Context;

public class HttpErrorWrapper implements ErrorWrapper {

    public static final String ERROR_OBJECT_NULL = "ERROR_OBJECT_NULL";
    public static final String ERROR_SERVER_OBJECT_NULL = "SERVER_ERROR_OBJECT_NULL";
    public static final String ERROR_OPEN_API_NULL = "OPEN_API_ERROR_CODE_NOT_FOUND";
    public static final String ERROR_NETWORK = "AUTH_NETWORK_ERROR";
    public static final String ERROR_AUTH_EXCEPTION = "AUTH_EXCEPTION";

    private final String errorCode;
    private final int errorStringResId;
    private final boolean isRetry;
    private final boolean isReLogin;

    public HttpErrorWrapper(String errorCode,
                            int errorStringResId,
                            boolean isRetry,
                            boolean isReLogin) {
        this.errorCode = errorCode;
        this.errorStringResId = errorStringResId;
        this.isRetry = isRetry;
        this.isReLogin = isReLogin;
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
        // The code is passed as a format argument, so the string resource can show it.
        return context.getString(errorStringResId, errorCode);
    }

    @Override
    public boolean isRetry() {
        return isRetry;
    }

    @Override
    public boolean isReLogin() {
        return isReLogin;
    }

}
