/*
 * Holds one process-wide Config. initConfig must run before config is read, and a later call
 * replaces the stored Config only while that Config has isDebug set; otherwise it throws.
 */
package com.galratix.android.lib.auth.service

import com.galratix.android.lib.auth.Config

internal object ConfigService {
    private var configOrNull: Config? = null

    // デバッグ設定の場合のみ再初期化を許可する
    fun initConfig(config: Config) {
        if (configOrNull == null || configOrNull!!.isDebug) {
            configOrNull = config
        } else {
            throw IllegalStateException("Config is already initialized.")
        }
    }

    val config: Config get() = configOrNull
        ?: throw IllegalStateException("Config is not initialized. Make sure to call DmmAuthSdk.init(Config) first.")
}
