/*
 * Picks a browser app that can host Custom Tabs, or returns null. An http VIEW intent is resolved
 * to browser activities in up to three passes, and getCustomTabsSupportInfo returns the first
 * candidate whose package also exposes a Custom Tabs service, so every pass, the fallback
 * included, requires that service.
 */
package com.galratix.android.lib.auth

import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build

internal object CustomTabsResolver {

    @Suppress("DEPRECATION")
    fun findSupportedCustomTabsBrowser(packageManager: PackageManager): ResolveInfo? {
        // The http scheme lets only apps that handle web links match.
        val activityIntent = Intent()
            .setAction(Intent.ACTION_VIEW)
            .addCategory(Intent.CATEGORY_BROWSABLE)
            .setData(Uri.fromParts("http", "", null))

        // On API 23 and up, default handlers are tried before MATCH_ALL, so the default browser
        // wins whenever it supports Custom Tabs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // ---- API 23+ (if supports CCT by default browser, use it) ----
            val defaultHandlers = packageManager.queryIntentActivities(
                activityIntent, PackageManager.MATCH_DEFAULT_ONLY
            )
            getCustomTabsSupportInfo(packageManager, defaultHandlers)?.let {
                return it
            }

            // ---- API 23+ (otherwise, use any matching app that supports CCT) ----
            val otherHandlers = packageManager.queryIntentActivities(
                activityIntent, PackageManager.MATCH_ALL
            )
            getCustomTabsSupportInfo(packageManager, otherHandlers)?.let {
                return it
            }
        }

        // ---- Fallback (if any browser apps, use that app) ----
        val browsers = packageManager.queryIntentActivities(activityIntent, 0)
        getCustomTabsSupportInfo(packageManager, browsers)?.let {
            return it
        }

        // ---- Not supported CCT. ----
        return null
    }

    private fun getCustomTabsSupportInfo(
        packageManager: PackageManager,
        resolveInfoList: List<ResolveInfo>
    ): ResolveInfo? {
        // List order decides the result: the first entry whose package answers the service intent
        // is returned, and later entries are not checked.
        resolveInfoList.forEach {
            val serviceIntent = Intent().apply {
                action = "android.support.customtabs.action.CustomTabsService"
                setPackage(it.activityInfo.packageName)
            }
            if (packageManager.resolveService(serviceIntent, 0) != null) {
                return it
            }
        }
        return null
    }
}
