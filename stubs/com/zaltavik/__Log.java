package com.zaltavik;

import android.util.Log;

/**
 * Stand-in for the ad-tracking SDK's logger, on Android's log.
 */
final class __Log {

    private static final String TAG = "AIADSDK";

    private __Log() {
    }

    static void d(final String message) {
        Log.d(TAG, message);
    }

    static void w(final String message) {
        Log.w(TAG, message);
    }
}
