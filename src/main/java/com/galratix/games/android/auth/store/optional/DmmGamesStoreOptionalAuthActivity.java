/*
 * Runs the sign-in flow for the case where the store app is absent, then hands the result back to
 * the caller through setResult. onCreate picks one of three starts: redeem an auth code from the
 * intent, show the login screen, or go straight to issuing a session ID. Token and login success
 * both end in issueSessionID, and session completion returns RESULT_OK with the user id, access
 * token and session ids. Each failure or cancel is turned into an ErrorWrapper and returned as
 * RESULT_CANCELED with retry flag, message and code, after a logout if the wrapper asks for
 * re-login. An expired-access-token server error starts a token refresh instead of finishing.
 */
package com.galratix.games.android.auth.store.optional;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.galratix.android.lib.auth.AuthenticationListener;
import com.galratix.android.lib.auth.DMMAuthSDK;
import com.galratix.android.lib.auth.api.openapi.DMMOpenAPIErrorMessage;
import com.galratix.android.lib.auth.listener.SessionEventCancelReason;
import com.galratix.android.lib.auth.listener.SessionEventListener;
import com.galratix.android.lib.auth.listener.TokenEventCancelReason;
import com.galratix.android.lib.auth.listener.TokenEventListener;
import com.galratix.android.lib.auth.model.HttpError;
import com.galratix.android.lib.auth.model.SessionID;
import com.galratix.games.android.store.optional.auth.R;

public class DmmGamesStoreOptionalAuthActivity extends Activity {

    public static final String BUNDLE_KEY_IS_GENERAL = "isGeneral";
    public static final String RESULT_KEY_IS_RETRY = "isRetry";
    public static final String RESULT_KEY_ERROR_MESSAGE = "errorMessage";
    public static final String RESULT_KEY_ERROR_CODE = "errorCode";

    /**
     * Compared by identity in handleServerError, which works because convertOpenApiError returns
     * the enum constant itself for known codes.
     */
    private static final SpecifiedOpenApiError ERROR_ACCESS_TOKEN_EXPIRED = SpecifiedOpenApiError.E210013;

    private DMMAuthSDK dmmAuthSDK;

    /**
     * Callbacks for the login screen; on success the auth code argument is not used and the flow
     * moves on to session issuance.
     */
    private final AuthenticationListener authenticationListener = new AuthenticationListener() {

        @Override
        public void onCancel(TokenEventCancelReason reason) {
            DmmGamesStoreOptionalAuthActivity.this.handleTokenCancel(reason);
        }

        @Override
        public void onSuccess(final String authCode) {
            dmmAuthSDK.issueSessionID(sessionEventListener);
        }

        @Override
        public void onFailure(HttpError error) {
            handleHttpError(error);
        }

    };

    /**
     * Shared last step of every successful path; it either completes the activity or ends it with
     * an error or cancel.
     */
    private final SessionEventListener sessionEventListener = new SessionEventListener() {

        @Override
        public void onStartSession() {
            // nothing to do.
        }

        @Override
        public void onCompleteSession(SessionID sessionID) {
            // User id and access token are read from the SDK at this point, after the token step,
            // and unique id and secure id come from the issued session.
            complete(dmmAuthSDK.getUserId(),
                     dmmAuthSDK.getAccessToken(),
                     sessionID.getUniqueId(),
                     sessionID.getSecureId());
        }

        @Override
        public void onFailedSession(HttpError reason) {
            handleHttpError(reason);
        }

        @Override
        public void onCancelSessions(SessionEventCancelReason reason) {
            // Ends with no result data, which the helper's checkError reports as no error.
            cancel();
        }

    };

    /**
     * Used both for redeeming an auth code and for refreshing the token, so a successful refresh
     * also leads into session issuance.
     */
    private final TokenEventListener tokenEventListener = new TokenEventListener() {

        @Override
        public void onStartPublishToken() {
            // nothing to do.
        }

        @Override
        public void onCancelLogin(TokenEventCancelReason reason) {
            handleTokenCancel(reason);
        }

        @Override
        public void onCompleteLogin(String authCode) {
            dmmAuthSDK.issueSessionID(sessionEventListener);
        }

        @Override
        public void onFailedLogin(HttpError reason) {
            handleHttpError(reason);
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        // Has to run before any content view is set, so it sits before the SDK work that may start
        // other screens.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The SDK gets the application context rather than this activity.
        dmmAuthSDK = new DMMAuthSDK(this.getApplicationContext());
        // An auth code in the intent wins over any existing authorization; only without one is
        // isAuthorized consulted.
        final String authCode = getAuthCodeFromIntent(intent);
        if (authCode != null) {
            handleAuthCode(authCode);
        } else if (!dmmAuthSDK.isAuthorized()) {
            launchLoginScreen(isGeneral(intent));
        } else {
            dmmAuthSDK.issueSessionID(sessionEventListener);
        }
    }

    private void handleAuthCode(String authCode) {
        // A null code does nothing, leaving the activity open with no result.
        if (authCode == null) {
            return;
        }
        dmmAuthSDK.issueAccessToken(authCode, tokenEventListener);
    }

    private String getAuthCodeFromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        return intent.getStringExtra("dmm_auth_code");
    }

    /**
     * Defaults to true both when there is no intent and when the extra is missing.
     */
    private boolean isGeneral(Intent intent) {
        if (intent == null) {
            return true;
        }
        return intent.getBooleanExtra(BUNDLE_KEY_IS_GENERAL, true);
    }

    private void launchLoginScreen(boolean isGeneral) {
        this.dmmAuthSDK.launchLoginScreen(isGeneral, authenticationListener);
    }

    /**
     * Reached only from an expired-token server error; the outcome comes back through
     * tokenEventListener.
     */
    private void tokenRefresh() {
        this.dmmAuthSDK.refreshAccessTokenIfNeeded(tokenEventListener);
    }

    /**
     * Result keys here must match what the caller reads; exploitId carries the session's unique
     * id.
     */
    private void complete(String dmmUserId, String dmmAccessToken, String exploitId, String secureId) {
        final Intent intent = new Intent();
        intent.putExtra("exploitIdFromPortalApp", exploitId);
        intent.putExtra("secureIdFromPortalApp", secureId);
        intent.putExtra("com.galratix.app.store.dmmOpenId", dmmUserId);
        intent.putExtra("com.galratix.app.store.dmmAccessToken", dmmAccessToken);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void cancel() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Errors flagged for re-login log out first; the message is built with this activity as
     * context, so it is not null here.
     */
    private void finish(ErrorWrapper error) {
        if (error.isReLogin()) {
            dmmAuthSDK.logout();
        }
        Intent intent = new Intent();
        intent.putExtra(RESULT_KEY_IS_RETRY, error.isRetry());
        intent.putExtra(RESULT_KEY_ERROR_MESSAGE, error.getErrorString(this));
        intent.putExtra(RESULT_KEY_ERROR_CODE, error.getErrorCode());
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    private void handleTokenCancel(TokenEventCancelReason reason) {
        TokenEventCancelReasonWrapper wrapper =
                TokenEventCancelReasonWrapper.valueFrom(reason);
        // TOKEN_IS_IN_PERIOD means the current token is still valid, so the flow continues to the
        // session instead of reporting an error.
        if (wrapper == TokenEventCancelReasonWrapper.TOKEN_IS_IN_PERIOD) {
            dmmAuthSDK.issueSessionID(sessionEventListener);
        } else {
            finish(wrapper);
        }
    }

    /**
     * Null error gives ERROR_OBJECT_NULL and server errors go to the OpenAPI mapping. The network
     * error code gives a retry without logout, and any other code gives AUTH_EXCEPTION with retry
     * and re-login.
     */
    private void handleHttpError(HttpError error) {
        if (error == null) {
            finish(new HttpErrorWrapper(
                    HttpErrorWrapper.ERROR_OBJECT_NULL,
                    R.string.error_login_failed,
                    true, true));
            return;
        }
        if (error instanceof HttpError.ServerError) {
            handleServerError((HttpError.ServerError) error);
        } else {
            finish(
                error.getErrorCode() == HttpError.NETWORK_ERROR_CODE // network error
                        ? new HttpErrorWrapper(
                                HttpErrorWrapper.ERROR_NETWORK,
                                R.string.error_network, true, false)
                        : new HttpErrorWrapper(
                                HttpErrorWrapper.ERROR_AUTH_EXCEPTION,
                                R.string.error_login_failed, true, true)
                    );
        }
    }

    private void handleServerError(HttpError.ServerError error) {
        if (error == null) {
            finish(new HttpErrorWrapper(
                    HttpErrorWrapper.ERROR_SERVER_OBJECT_NULL,
                    R.string.error_login_failed, true, true));
            return;
        }
        ErrorWrapper errorWrapper = convertOpenApiError(error.getApiError());
        // An expired token is refreshed silently instead of being reported; every other code
        // finishes the activity.
        if (errorWrapper == ERROR_ACCESS_TOKEN_EXPIRED) {
            tokenRefresh();            
        } else {
            finish(errorWrapper);
        }
    }

    /**
     * Matches on the error's enum name. A name that is in SpecifiedOpenApiError returns that
     * constant; any other name becomes an UndefinedOpenApiError carrying the name; a null error
     * gives OPEN_API_ERROR_CODE_NOT_FOUND.
     */
    private ErrorWrapper convertOpenApiError(DMMOpenAPIErrorMessage error) {
        if (error == null) {
            return new HttpErrorWrapper(
                    HttpErrorWrapper.ERROR_OPEN_API_NULL,
                    R.string.error_login_failed, true, true);
        }
        String errorCode = error.name();
        ErrorWrapper errorWrapper = SpecifiedOpenApiError.valueFrom(errorCode);
        if (errorWrapper == null) {
            errorWrapper = new UndefinedOpenApiError(errorCode);
        }
        return errorWrapper;
    }

}
