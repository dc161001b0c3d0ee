/*
 * Serializable pair of a general flag and an authentication type.
 */
package com.galratix.android.lib.auth

import java.io.Serializable

data class AuthenticationRequest(
    val isGeneral: Boolean,
    val authenticationType: AuthenticationType,
) : Serializable
