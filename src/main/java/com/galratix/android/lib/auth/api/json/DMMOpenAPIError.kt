/*
 * Decodes an error response made of the shared DMMOpenAPIResponse header plus an error body.
 */
package com.galratix.android.lib.auth.api.json

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DMMOpenAPIError(override val header: DMMOpenAPIResponse.Header, val body: Body) : DMMOpenAPIResponse() {
    /**
     * A missing validation_errors field decodes to null rather than to an empty map.
     */
    @Serializable
    data class Body(val code: String, val reason: String, @SerialName("validation_errors") val validationErrors: Map<String, String>? = null)
}
