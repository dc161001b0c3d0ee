package com.galratix.android.lib.auth.model

/**
 * セッションIDを保持するクラス
 */
data class SessionID(val secureId: String, val uniqueId: String)
