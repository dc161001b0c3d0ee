package com.galratix.games.api.opensocial;

public enum DmmGamesOpenSocialSelector {
    /** 自分 */
    SELF("@self"),

    /** 友達 */
    FRIENDS("@friends"),

    /** 全員 */
    ALL("@all");

    private final String stringValue;

    /**
     * コンストラクタ
     * <p/>
     * @param stringValue パラメータの文字定義の値
     */
    DmmGamesOpenSocialSelector(String stringValue) {
        this.stringValue = stringValue;
    }

    /**
     * 文字定義の値を取得します。
     * <p/>
     * @return String 文字定義の値
     */
    public String getStringValue() {
        return this.stringValue;
    }

    /**
     * 文字定義の値からEnum値に変換します。
     * <p/>
     * @param value 文字定義値
     * <p/>
     * @return 対応するセレクタ（該当なしの場合はSELF）
     */
    public static DmmGamesOpenSocialSelector valueFrom(String value) {
        if (value != null) {
            for (DmmGamesOpenSocialSelector c : DmmGamesOpenSocialSelector.values()) {
                // Matches either the enum name or the '@' form, ignoring case. Example: "friends"
                // and "@FRIENDS" both give FRIENDS.
                if (c.name().equalsIgnoreCase(value)) {
                    return c;
                }
                if (c.getStringValue().equalsIgnoreCase(value)) {
                    return c;
                }
            }

        }
        // Null or unknown input falls back to SELF instead of raising an error.
        return SELF;
    }
}
