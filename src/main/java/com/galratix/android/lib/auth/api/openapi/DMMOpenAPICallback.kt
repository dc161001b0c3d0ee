/*
 * Turns a gateway HTTP response into typed callbacks. A non-success response is thrown and reaches
 * onError. A DMMOpenAPIEmptyResponse callback gets a synthesized success without any body parsing.
 * Otherwise the JSON "header" decides the path: a zero result code decodes the whole body as T for
 * onSuccess, and any other code decodes a DMMOpenAPIError for onFailure. Any exception, including
 * one thrown by the subclass's own callbacks, goes to onError.
 */
package com.galratix.android.lib.auth.api.openapi

import com.galratix.android.lib.auth.api.HttpCallback
import com.galratix.android.lib.auth.api.HttpResponse
import com.galratix.android.lib.auth.api.constant.HttpStatus
import com.galratix.android.lib.auth.api.json.DMMOpenAPIEmptyResponse
import com.galratix.android.lib.auth.api.json.DMMOpenAPIError
import com.galratix.android.lib.auth.api.json.DMMOpenAPIResponse
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.serializer

/**
 * APIを呼び出した結果を受け取るCallback
 */
abstract class DMMOpenAPICallback<T : DMMOpenAPIResponse>(vararg type: T) : HttpCallback {
    companion object {
        /**
         * Header result code that marks success; it is also the code placed in the synthesized
         * empty response.
         */
        private const val RESPONSE_CODE_SUCCESS = 0
    }

    /**
     * T's runtime class comes from the component type of the vararg array. Subclasses pass no
     * arguments, and the array built at the call site carries the concrete type.
     */
    private val clazz: Class<T> = type::class.java.componentType as Class<T>

    /**
     * API成功
     */
    abstract fun onSuccess(model: T)

    /**
     * APIの結果はエラー
     */
    abstract fun onFailure(error: DMMOpenAPIError)

    override fun onResponse(response: HttpResponse) {
        try {
            if (!response.isSuccess()) {
                throw IllegalStateException("API Error: Status Code -> ${response.responseCode}")
            }

            // vararg で指定した型にEmptyResponseが指定されていれば、bodyを読まずに正常系に倒す
            if (HttpStatus.isSuccess(response.responseCode) &&
                clazz.isAssignableFrom(DMMOpenAPIEmptyResponse::class.java)
            ) {
                onSuccess(DMMOpenAPIEmptyResponse(DMMOpenAPIResponse.Header(RESPONSE_CODE_SUCCESS, "")) as T)
                return
            }

            val body = checkNotNull(response.body) { "Can not found Response" }
            // The header object is serialized back to a string so it can be decoded alone. A body
            // that is not a JSON object, or that has no "header", makes this line or the next
            // decode throw.
            val decodable = Json.parseToJsonElement(body)
                .jsonObject["header"]
                .toString()

            val header = Json.decodeFromString<DMMOpenAPIResponse.Header>(decodable)
            // OpenAPIがエラーなのか確認
            if (header.resultCode == RESPONSE_CODE_SUCCESS) {
                val model = Json.decodeFromString(Json.serializersModule.serializer(clazz), body) as T
                onSuccess(model)
            } else {
                val error = Json.decodeFromString<DMMOpenAPIError>(body)
                // A blank reason is replaced by the message that DMMOpenAPIErrorMessage has for
                // the error code; if it has none, the error is passed on unchanged.
                if (error.body.reason.isNotBlank()) {
                    onFailure(error)
                } else {
                    DMMOpenAPIErrorMessage.getErrorMessage(error.body.code)?.let {
                        onFailure(error.copy(body = error.body.copy(reason = it.reason)))
                    } ?: run {
                        onFailure(error)
                    }
                }
            }
        } catch (e: Throwable) {
            onError(e)
        }
    }
}
