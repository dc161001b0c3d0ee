/*
 * Abstract endpoint base that also holds one social API endpoint built from config data and
 * returns it through two interfaces. createSocialApiEndpoint must run with a non-null argument
 * before either getter returns anything but null. All three methods synchronize on this instance
 * to guard the shared field.
 */
package com.galratix.games.android.sdk.endpoint;

import com.galratix.games.api.mobile.MobileApiEndpoint;
import com.galratix.games.api.mobile.model.ConfigGet;
import com.galratix.games.api.opensocial.DmmGamesOpenSocialApiEndpoint;
import com.galratix.games.api.opensocial.MakeRequestEndpoint;

/**
 * 各 API のエンドポイントを保持したクラス.<br>
 */
public abstract class ApiEndpoint implements MobileApiEndpoint {

    /** createSocialApiEndpoint で初期化される SocialApiEndpoint. */
    private SocialApiEndpoint socialApiEndpoint;

    /**
     * 引数で設定されたエンドポイント情報を元に SocialApiEndpoint を生成.<br>
     *
     * @param socialApi Config/get から取得した SocialApi 情報.<br>
     */
    public synchronized void createSocialApiEndpoint(ConfigGet.SocialApi socialApi) {
        // The first non-null argument wins; later calls are ignored, so the endpoint never changes
        // once set.
        if (socialApiEndpoint == null && socialApi != null) {
            socialApiEndpoint = new SocialApiEndpoint(socialApi);
        }
    }

    public synchronized DmmGamesOpenSocialApiEndpoint getSocialApiEndpoint() {
        return socialApiEndpoint;
    }

    /**
     * Returns the same object as getSocialApiEndpoint, typed as the other interface.
     */
    public synchronized MakeRequestEndpoint getMakeRequestApiEndpoint() {
        return socialApiEndpoint;
    }

    /**
     * SocialApi のエンドポイントを格納.<br>
     * (OpenSocialApi / MakeRequestApi)<br>
     */
    private static class SocialApiEndpoint implements DmmGamesOpenSocialApiEndpoint, MakeRequestEndpoint {

        final private ConfigGet.SocialApi socialApi;

        private SocialApiEndpoint(ConfigGet.SocialApi socialApi) {
            this.socialApi = socialApi;
        }

        @Override
        public String getOpenSocialApiEndpoint() {
            return socialApi.getScheme() + "://" + socialApi.getHost() + socialApi.getEndpoint();
        }

        @Override
        public String getMakeRequestEndpoint() {
            // Uses a fixed path and ignores the configured endpoint.
            return socialApi.getScheme() + "://" + socialApi.getHost() + "/gadgets/makeRequest";
        }
    }
}
