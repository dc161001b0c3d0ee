/*
 * Base type for JSON responses read with kotlinx.serialization; each subclass must supply a header
 * whose JSON keys result_code and response_id map to resultCode and responseId.
 */
package com.galratix.android.lib.auth.api.json

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
abstract class DMMOpenAPIResponse {

    abstract val header: Header

    @Serializable
    data class Header(

        @SerialName("result_code")
        val resultCode: Int,

        @SerialName("response_id")
        val responseId: String
    ) {

        companion object
    }

    companion object
}
