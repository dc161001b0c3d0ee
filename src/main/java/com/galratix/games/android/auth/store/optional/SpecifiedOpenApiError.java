/*
 * Maps known OpenAPI error codes to localized messages and retry and re-login flags. Each constant
 * uses the two-argument constructor, so every one reports retry and re-login as true.
 */
package com.galratix.games.android.auth.store.optional;

import android.content.Context;

import com.galratix.android.lib.auth.api.openapi.DMMOpenAPIErrorMessage;
import com.galratix.games.android.store.optional.auth.R;

public enum SpecifiedOpenApiError implements ErrorWrapper {

    /**
     * Each code is the name of the matching DMMOpenAPIErrorMessage constant, so the activity's
     * lookup by error.name() finds it.
     */
    E210001(DMMOpenAPIErrorMessage.E210001.name(), R.string.error_authorized_user_failed),
    E210002(DMMOpenAPIErrorMessage.E210002.name(), R.string.error_authorized_client_failed),
    E210004(DMMOpenAPIErrorMessage.E210004.name(), R.string.error_account_lockout),
    E210005(DMMOpenAPIErrorMessage.E210005.name(), R.string.error_account_unauthorized_use),
    E210006(DMMOpenAPIErrorMessage.E210006.name(), R.string.error_account_unavailable),
    E210007(DMMOpenAPIErrorMessage.E210007.name(), R.string.error_unsupported_scope),
    E210008(DMMOpenAPIErrorMessage.E210008.name(), R.string.error_unauthorized_grant_type),
    E210009(DMMOpenAPIErrorMessage.E210009.name(), R.string.error_access_token_invalid),
    E210010(DMMOpenAPIErrorMessage.E210010.name(), R.string.error_scope_not_authorized),
    E210011(DMMOpenAPIErrorMessage.E210011.name(), R.string.error_unsupported_grant_type),
    E210012(DMMOpenAPIErrorMessage.E210012.name(), R.string.error_refresh_token_unavailable),
    E210013(DMMOpenAPIErrorMessage.E210013.name(), R.string.error_access_token_expired),
    E210017(DMMOpenAPIErrorMessage.E210017.name(), R.string.error_auth_code_unavailable),
    E210018(DMMOpenAPIErrorMessage.E210018.name(), R.string.error_auth_code_expired),
    E210019(DMMOpenAPIErrorMessage.E210019.name(), R.string.error_redirect_uri_unavailable);

    private final String errorCode;
    private final int errorStringResId;
    private final boolean isRetry;
    private final boolean isReLogin;

    private SpecifiedOpenApiError(String errorCode,
                                  int errorStringResId,
                                  boolean isRetry,
                                  boolean isReLogin) {
        this.errorCode = errorCode;
        this.errorStringResId = errorStringResId;
        this.isRetry = isRetry;
        this.isReLogin = isReLogin;
    }

    /**
     * Shorthand that sets both retry and re-login to true.
     */
    private SpecifiedOpenApiError(String errorCode,
                                  int errorStringResId) {
        this(errorCode, errorStringResId, true, true);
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
        // The code is passed as a format argument to the message resource.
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

    /**
     * Linear, case-insensitive scan over all constants. Null or an unmatched code returns null,
     * and the activity then substitutes UndefinedOpenApiError.
     */
    public static SpecifiedOpenApiError valueFrom(String errorCode) {
        if (errorCode == null) {
            return null;
        }
        SpecifiedOpenApiError[] errors = values();
        for (SpecifiedOpenApiError error : errors) {
            if (errorCode.equalsIgnoreCase(error.errorCode)) {
                return error;
            }
        }
        return null;
    }

}
