/*
 * Holds the auth library's client settings; @JvmOverloads lets Java callers omit trailing
 * defaulted parameters such as the 10000 ms timeouts and a default ColorStyle whose web scheme
 * follows night mode.
 */
package com.galratix.android.lib.auth

data class Config @JvmOverloads constructor(
    val clientID: String,
    val clientSecret: String,
    val redirectUri: String,
    val secretKey: String,
    val appPackageName: String,
    val resumeLoginClassName: String,
    val connectionTimeoutMills: Int = 10000,
    val readTimeoutMills: Int = 10000,
    val isIgnoreSSL: Boolean = false,
    val extendTokenAutomatically: Boolean = true,
    val webPageOptionList: List<WebPageOption> = emptyList(),
    /**
     * セッション情報の共有機能
     */
    val sessionSharing: Boolean = true,
    val isDebug: Boolean = false,
    val colorStyle: ColorStyle? = ColorStyle(),
) {

    /**
     * All colors default to null, and Config's colorStyle itself may also be null.
     */
    data class ColorStyle @JvmOverloads constructor(
        val day: Int? = null,
        val dayIcon: Int? = null,
        val night: Int? = null,
        val nightIcon: Int? = null,
        val webColorScheme: WebColorScheme? = WebColorScheme.DAY_NIGHT,
    )

    /**
     * WebPage のテーマカラー
     */
    enum class WebColorScheme {
        /** 日中モードで日中モードを固定する */
        DAY,

        /** 夜間モードで夜間モードを固定する */
        NIGHT,

        /**
         * isNightMode に応じて日中/夜間モードを切り替える。
         */
        DAY_NIGHT,
        ;

        /**
         * Resolves dark mode: NIGHT is always true, DAY always false, and DAY_NIGHT returns
         * isNightMode, so DAY_NIGHT with false gives false.
         */
        fun isDarkMode(isNightMode: Boolean): Boolean {
            return when (this) {
                NIGHT -> true
                DAY_NIGHT -> isNightMode
                else -> false
            }
        }
    }
}
