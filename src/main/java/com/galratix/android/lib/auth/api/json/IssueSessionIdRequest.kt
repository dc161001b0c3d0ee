/*
 * Request body that kotlinx.serialization writes as JSON with one field, user_id, and that is
 * visible only within its module.
 */
package com.galratix.android.lib.auth.api.json

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class IssueSessionIdRequest(

    @SerialName("user_id")
    val userId: String

) {

    companion object
}
