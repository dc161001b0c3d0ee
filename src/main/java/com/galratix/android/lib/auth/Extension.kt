/*
 * Reports whether the context's current configuration is in night mode.
 */
package com.galratix.android.lib.auth

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration

@SuppressLint("InlinedApi")
internal fun Context.isNightMode(): Boolean {
    // The mask keeps only the night bits, so UNDEFINED and NO both yield false.
    val currentNightMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
    return currentNightMode == Configuration.UI_MODE_NIGHT_YES
}
