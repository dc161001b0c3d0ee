/*
 * Builds the JSON body for the usage log with sdk_info, error and event sections. Each section is
 * filled through setters and mapped to snake_case keys by SerializedName. The model has only
 * setters; UsageLogApi serializes it with Gson.
 */
package com.galratix.games.api.store;

import com.google.gson.annotations.SerializedName;

public class UsageLogRequestModel {

    public void setSdkInfo(final SdkInfo sdkInfo) {
        this.sdkInfo = sdkInfo;
    }

    public void setError(final Error error) {
        this.error = error;
    }

    public void setEvent(final Event event) {
        this.event = event;
    }

    /**
     * A section left null is dropped from the JSON under Gson's default settings.
     */
    @SerializedName("sdk_info")
    private SdkInfo sdkInfo;
    @SerializedName("error")
    private Error error;
    @SerializedName("event")
    private Event event;

    /**
     * Every field here is a String, including error_number and http_status, so the caller must
     * convert numeric values to text.
     */
    public static class Error {
        public void setKind(final String kind) {
            this.kind = kind;
        }

        public void setErrorNumber(final String errorNumber) {
            this.errorNumber = errorNumber;
        }

        public void setHttpStatus(final String httpStatus) {
            this.httpStatus = httpStatus;
        }

        public void setRawJson(final String rawJson) {
            this.rawJson = rawJson;
        }

        @SerializedName("kind")
        private String kind;
        @SerializedName("error_number")
        private String errorNumber;
        @SerializedName("http_status")
        private String httpStatus;
        /**
         * raw_json holds JSON text as a string, so it is escaped inside the outer body instead of
         * being nested as an object.
         */
        @SerializedName("raw_json")
        private String rawJson;
    }

    public static class Event {
        public void setKind(final String kind) {
            this.kind = kind;
        }

        public void setName(final String name) {
            this.name = name;
        }

        @SerializedName("kind")
        private String kind;
        @SerializedName("name")
        private String name;
    }

    public static class SdkInfo {
        public void setUserId(final String userId) {
            this.userId = userId;
        }

        public void setAppId(final String appId) {
            this.appId = appId;
        }

        public void setVersion(final String version) {
            this.version = version;
        }

        public void setType(final String type) {
            this.type = type;
        }

        public void setSandbox(final boolean isSandbox) {
            this.isSandbox = isSandbox;
        }

        public void setEnvironment(final String environment) {
            this.environment = environment;
        }

        /**
         * The field called userId is sent under the key user_uuid.
         */
        @SerializedName("user_uuid")
        private String userId;
        @SerializedName("app_id")
        private String appId;
        /**
         * Sent under the short key ver.
         */
        @SerializedName("ver")
        private String version;
        @SerializedName("type")
        private String type;
        /**
         * Because this is a primitive boolean, is_sandbox appears whenever sdk_info is sent, and
         * it is false unless setSandbox was called.
         */
        @SerializedName("is_sandbox")
        private boolean isSandbox;
        @SerializedName("environment")
        private String environment;
    }
}
