/*
 * Holds the parsed JSON reply of the app detail endpoint: a top-level status, a Body with the
 * app's metadata and download locations, and an error block. Gson fills the private fields by
 * their serialized names, so any field absent from the JSON stays null and its getter returns
 * null. GetApkDetailApi.Response builds one instance per reply. The only derived value is the
 * integer form of the version code.
 */
package com.galratix.games.api.store.optional;

import com.google.gson.annotations.SerializedName;
import com.galratix.games.log.Log;

import java.util.List;

public class ApkDetailModel {
    @SerializedName("status")
    private String status;
    @SerializedName("body")
    private Body body;
    /**
     * Read as a single Error object here, while the "errors" key inside Body is read as a list of
     * the same type.
     */
    @SerializedName("errors")
    private Error error;

    public String getStatus() {
        return status;
    }

    public Body getBody() {
        return body;
    }

    public Error getError() {
        return error;
    }

    public static class Error {
        @SerializedName("code")
        private String code;
        @SerializedName("reason")
        private String reason;

        public String getCode() {
            return code;
        }

        public String getReason() {
            return reason;
        }
    }

    public static class Body {
        @SerializedName("app_id")
        private String appId;
        @SerializedName("app_title")
        private String appTitle;
        @SerializedName("app_version_name")
        private String appVersionName;
        @SerializedName("app_version_code")
        private String appVersionCode;
        @SerializedName("file_size")
        private String fileSize;
        @SerializedName("thumbnail")
        private String thumbnailUrl;
        @SerializedName("package_src")
        private String packageUrl;
        @SerializedName("update_date")
        private String updateDate;
        @SerializedName("status")
        private String status;
        /**
         * Expects a JSON array of code/reason objects, unlike the single object read at the top
         * level.
         */
        @SerializedName("errors")
        private List<Error> errors;
        @SerializedName("down_summary_url")
        private String downloadSummaryUrl;
        @SerializedName("package_name")
        private String packageName;
        @SerializedName("download_url")
        private String downloadUrl;

        public String getAppId() {
            return appId;
        }

        public String getAppTitle() {
            return appTitle;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getDownloadSummaryUrl() {
            return downloadSummaryUrl;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getAppVersionName() {
            return appVersionName;
        }

        public String getAppVersionCode() {
            return appVersionCode;
        }

        /**
         * Parses the string version code, so "123" gives 123. Null, "" or "1.2" make parseInt
         * throw; the stack trace goes to the error log and -1 is returned. Because Throwable is
         * caught, no failure escapes, and callers must treat -1 as an unknown version.
         */
        public int getAppVersionCodeInt() {
            try {
                return Integer.parseInt(getAppVersionCode());
            } catch (Throwable e) {
                e.printStackTrace(Log.err());
            }
            return -1;
        }

        public String getFileSize() {
            return fileSize;
        }

        public String getThumbnailUrl() {
            return thumbnailUrl;
        }

        public String getPackageUrl() {
            return packageUrl;
        }

        public String getUpdateDate() {
            return updateDate;
        }

        public String getStatus() {
            return status;
        }

        public List<Error> getErrors() {
            return errors;
        }
    }
}
