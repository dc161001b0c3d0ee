/*
 * Models token request bodies as one sealed hierarchy, so kotlinx.serialization can encode any
 * grant through the TokenRequest type and tag it with the subclass's @SerialName as the
 * discriminator value. Per-field @SerialName maps camelCase properties to snake_case keys.
 */
package com.galratix.android.lib.auth.api.json

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public sealed class TokenRequest {
  /**
   * AuthorizationCode and ExchangeToken are the only grants here without a scope field.
   */
  @Serializable
  @SerialName("authorization_code")
  public data class AuthorizationCode(
    val code: String,
    @SerialName("redirect_uri")
    val redirectUri: String
  ) : TokenRequest()

  /**
   * Both loginId and email are nullable, so the type itself lets a caller send either, both or
   * neither alongside the password.
   */
  @Serializable
  @SerialName("password")
  public data class Password(
    @SerialName("login_id")
    val loginId: String?,
    val email: String?,
    val password: String,
    val scope: String?,
  ): TokenRequest()

  @Serializable
  @SerialName("client_credential")
  public data class ClientCredential(
    val scope: String?,
  ): TokenRequest()

  @Serializable
  @SerialName("refresh_token")
  public data class RefreshToken(
    @SerialName("refresh_token")
    val refreshToken: String,
    val scope: String?,
  ): TokenRequest()

  @Serializable
  @SerialName("administrator")
  public data class Administrator(
    @SerialName("user_id")
    val userId: String,
    val scope: String?,
  ): TokenRequest()

  @Serializable
  @SerialName("one_time_code")
  public data class OneTimeCode(
    @SerialName("one_time_code")
    val oneTimeCode: String,
    val scope: String?,
  ): TokenRequest()

  /**
   * Carries an existing access token, written under the access_token key.
   */
  @Serializable
  @SerialName("exchange_token")
  public data class ExchangeToken(
    @SerialName("access_token")
    val accessToken: String
  ): TokenRequest()
}
