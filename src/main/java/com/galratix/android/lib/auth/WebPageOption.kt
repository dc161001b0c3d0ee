/*
 * Public web page options, each sent under the "parts" key with its own value.
 */
package com.galratix.android.lib.auth

enum class WebPageOption(
    override val key: String = "parts",
    override val value: String
) : WebOption {
    SNS_AUTH_LINK(value = "snslogin"),
    MEMBER_REGISTRATION_LINK(value = "regist"),
}
