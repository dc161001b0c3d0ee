package com.zaltavik;

/**
 * Stand-in for the ad-tracking SDK's reply model: the HTTP status and whether the server asks the
 * app to open its sync page.
 */
final class ResponseModel {

    private final int responseCode;
    private final boolean doSync;

    ResponseModel(final int responseCode, final boolean doSync) {
        this.responseCode = responseCode;
        this.doSync = doSync;
    }

    int getResponseCode() {
        return responseCode;
    }

    boolean isDoSync() {
        return doSync;
    }
}
