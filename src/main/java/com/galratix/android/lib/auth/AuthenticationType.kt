package com.galratix.android.lib.auth

/**
 * The screen that [AuthActivity] opens: the login page or the register page.
 */
enum class AuthenticationType {
    /**
     * Each value selects the page that AuthActivity loads.
     */
    LOGIN,
    REGISTER
}
