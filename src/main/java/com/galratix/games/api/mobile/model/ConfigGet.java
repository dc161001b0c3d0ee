/*
 * Describes the configuration payload the mobile API returns, used as the Entry type parameter of
 * MobileApiModel. Gson fills each nested holder from the JSON key given in its @SerializedName, so
 * field names may differ from keys, as with "title" into titles and "mente" into maintenance.
 * Entry groups per-screen titles, web view URLs, social API connection parts, portal app strings
 * and a maintenance block. getSite turns the raw site string into a Site value on every call.
 */
package com.galratix.games.api.mobile.model;

import com.google.gson.annotations.SerializedName;

public class ConfigGet extends MobileApiModel<ConfigGet.Entry> {

    /**
     * サイト区分.
     */
    public enum Site {
        /** アダルトサイト. */
        ADULT,
        /** 一般サイト. */
        GENERAL;

        /**
         * Matches by name ignoring case, so "adult" or "Adult" gives ADULT. Null, an empty string
         * or any unmatched value such as "other" falls back to GENERAL instead of throwing as
         * Enum.valueOf would.
         */
        public static Site valueFrom(final String value) {
            if (value == null) {
                return Site.GENERAL;
            }
            for (final Site e : Site.values()) {
                if (e.name().equalsIgnoreCase(value)) {
                    return e;
                }
            }
            return Site.GENERAL;
        }
    }

    /**
     * Display titles keyed per screen; each field stays null when its key is absent from the JSON.
     */
    public static class Titles {
        @SerializedName("rule")
        private String rule;

        @SerializedName("invite")
        private String invite;

        @SerializedName("setting")
        private String setting;

        @SerializedName("profile")
        private String profile;

        /**
         * The JSON key is lower case "mygame" while the field is camel case.
         */
        @SerializedName("mygame")
        private String myGame;

        @SerializedName("community")
        private String community;

        @SerializedName("point")
        private String point;

        @SerializedName("notification")
        private String notification;

        @SerializedName("inquiry")
        private String inquiry;

        @SerializedName("support")
        private String support;

        public String getProfile() {
            return profile;
        }

        public String getSetting() {
            return setting;
        }

        public String getInvite() {
            return invite;
        }

        public String getInquiry() {
            return inquiry;
        }

        public String getSupport() {
            return support;
        }

        public String getPoint() {
            return point;
        }

        public String getRule() {
            return rule;
        }

        public String getMyGame() {
            return myGame;
        }

        public String getNotification() {
            return notification;
        }

        public String getCommunity() {
            return community;
        }
    }

    /**
     * URLs for screens shown in a web view; it covers six of the keys Titles has and omits the
     * rule, mygame, community and notification ones.
     */
    public static class WebViewUrls {
        @SerializedName("profile")
        private String profile;

        @SerializedName("setting")
        private String setting;

        @SerializedName("invite")
        private String invite;

        @SerializedName("inquiry")
        private String inquiry;

        @SerializedName("support")
        private String support;

        @SerializedName("point")
        private String point;

        public String getProfile() {
            return profile;
        }

        public String getSetting() {
            return setting;
        }

        public String getInvite() {
            return invite;
        }

        public String getInquiry() {
            return inquiry;
        }

        public String getSupport() {
            return support;
        }

        public String getPoint() {
            return point;
        }
    }

    /**
     * Scheme, host and endpoint are kept as separate strings exactly as received; nothing here
     * joins them into a URL.
     */
    public static class SocialApi {

        @SerializedName("host")
        private String host;

        @SerializedName("scheme")
        private String scheme;

        @SerializedName("endpoint")
        private String endpoint;

        public String getScheme() {
            return scheme;
        }

        public String getHost() {
            return host;
        }

        public String getEndpoint() {
            return endpoint;
        }
    }

    /**
     * Filled from the "mente" object; flag is a primitive int, so a missing key leaves it at 0 and
     * message at null.
     */
    public static class Maintenance {
        @SerializedName("flag")
        private int flag;

        @SerializedName("message")
        private String message;
    }

    public static class PortalApp {
        @SerializedName("rule")
        private String rule;

        @SerializedName("community")
        private String community;

        public String getRule() {
            return rule;
        }

        public String getCommunity() {
            return community;
        }

    }

    public static class Entry {
        /**
         * Raw string kept as received; callers read it through getSite, which maps it to a Site.
         */
        @SerializedName("site")
        private String site;

        @SerializedName("title")
        private Titles titles;

        @SerializedName("webview")
        private WebViewUrls webView;

        @SerializedName("social_api")
        private SocialApi socialApi;

        @SerializedName("portalapp")
        private PortalApp portalApp;

        @SerializedName("mente")
        private Maintenance maintenance;

        /**
         * Recomputed on each call, so a null or unknown site reads as GENERAL.
         */
        public Site getSite() {
            return Site.valueFrom(site);
        }

        public Titles getTitles() {
            return titles;
        }

        public WebViewUrls getWebView() {
            return webView;
        }

        public SocialApi getSocialApi() {
            return socialApi;
        }

        public PortalApp getPortalApp() {
            return portalApp;
        }

        public Maintenance getMaintenance() {
            return maintenance;
        }

    }
}
