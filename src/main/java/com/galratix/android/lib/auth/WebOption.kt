package com.galratix.android.lib.auth

/**
 * A query parameter added to the login or register page URL.
 */
interface WebOption {
    /**
     * Each option adds one key=value pair to the page URL's query.
     */
    val key: String
    val value: String
}
