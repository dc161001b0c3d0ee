/*
 * Gives each subclass a private SharedPreferences file, named by its own name and fetched from the
 * Context on every access.
 */
package com.galratix.android.lib.auth.pref

import android.content.Context
import android.content.SharedPreferences

abstract class Preferences(private val context: Context) {
    protected abstract val name: String

    protected val sharedPreferences: SharedPreferences
        get() = context.getSharedPreferences(name, Context.MODE_PRIVATE)
}
