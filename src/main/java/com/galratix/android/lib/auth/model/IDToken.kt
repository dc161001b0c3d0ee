/*
 * Decodes ID token claims with kotlinx.serialization, mapping short JSON claim names such as iss
 * and exp onto readable properties.
 */
package com.galratix.android.lib.auth.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class IDToken(
    @SerialName("iss")
    val issuer: String, // リクエストした ClientID
    @SerialName("user_id")
    val userId: String, // ユーザーを一意に特定する ID
    @SerialName("aud")
    val audience: String, // ユーザー認証した ClientID
    @SerialName("exp")
    val expirationTime: Long, // IDトークンの有効期限(UNIX時間)
    @SerialName("iat")
    val issuedAt: Long, // IDトークンの発行日(UNIX時間)
    val nonce: String? = null // リクエストされた nonce
)
