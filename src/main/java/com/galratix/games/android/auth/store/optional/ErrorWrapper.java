/*
 * Describes a login failure as code, localized message, retry flag and re-login flag.
 */
package com.galratix.games.android.auth.store.optional;

import android.content.Context;

public interface ErrorWrapper {

    String getErrorCode();
    String getErrorString(Context context);
    boolean isRetry();
    boolean isReLogin();

}
