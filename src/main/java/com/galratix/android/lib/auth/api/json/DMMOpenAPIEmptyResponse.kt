/*
 * A serializable response that declares only the overridden header property.
 */
package com.galratix.android.lib.auth.api.json

import kotlinx.serialization.Serializable

@Serializable
data class DMMOpenAPIEmptyResponse(
    override val header: Header
) : DMMOpenAPIResponse()
