/*
 * Maps a decoded DMMOpenAPIError onto the ApiError model by copying each header and body field
 * across unchanged.
 */
@file:JvmName("DMMOpenAPIErrorKt")

package com.galratix.android.lib.auth.api.json

import com.galratix.android.lib.auth.model.ApiError

internal fun DMMOpenAPIError.convertToApiError(): ApiError {
    // A null validationErrors from the JSON is passed through as null, so callers of ApiError must
    // handle it.
    return ApiError(
        header = ApiError.Header(
            resultCode = header.resultCode,
            responseId = header.responseId,
        ),
        body = ApiError.Body(
            code = body.code,
            reason = body.reason,
            validationErrors = body.validationErrors,
        ),
    )
}
