/*
 * Gson target for the free banner response: a list of banners, each with a log ID, link URL, image
 * URL and order, mapped from the snake_case JSON keys given in SerializedName.
 */
package com.galratix.games.api.store;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 無料お釣りバナーのレスポンス用モデル
 */
public class FreeBannerModel {

    public List<Banner> getBanners() {
        return banners;
    }

    /**
     * Stays null when the JSON has no banners key, because Gson leaves absent fields unset.
     */
    @SerializedName("banners")
    private List<Banner> banners;

    public static class Banner
    {
        public String getLogId()
        {
            return logId;
        }

        public String getUrl()
        {
            return url;
        }

        public String getImageUrl()
        {
            return imageUrl;
        }

        public int getOrder()
        {
            return order;
        }

        @SerializedName("log_id")
        private String logId;
        @SerializedName("url")
        private String url;
        @SerializedName("image_url")
        private String imageUrl;
        /**
         * When the order key is absent, this int stays 0.
         */
        @SerializedName("order")
        private int    order;
    }
}
