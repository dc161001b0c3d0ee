/*
 * Library-only option under the same "parts" key, holding a dark mode value.
 */
package com.galratix.android.lib.auth

internal enum class WebPageOptionInternal(
    override val key: String = "parts",
    override val value: String
) : WebOption {
    DARK_MODE(value = "darkmode")
}
