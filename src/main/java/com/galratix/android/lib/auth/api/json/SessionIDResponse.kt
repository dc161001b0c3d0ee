/*
 * Models a decoded JSON response: a header from the shared base response type plus a body holding
 * two ID strings.
 */
package com.galratix.android.lib.auth.api.json

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SessionIDResponse(
    override val header: DMMOpenAPIResponse.Header,
    val body: Body
) : DMMOpenAPIResponse() {

    /**
     * Both keys are required, because neither field has a default, so decoding fails if unique_id
     * or secure_id is missing.
     */
    @Serializable
    data class Body(
        @SerialName("unique_id")
        val uniqueId: String,
        @SerialName("secure_id")
        val secureId: String
    )
}
