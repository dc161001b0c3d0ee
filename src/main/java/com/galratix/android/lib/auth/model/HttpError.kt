/*
 * Turns a failure into one of two Serializable error kinds, each exposing a numeric code and a log
 * line. Thrown exceptions become InternalError, coded as network or general exception, while API
 * error responses become ServerError with the fixed API code.
 */
package com.galratix.android.lib.auth.model

import com.galratix.android.lib.auth.api.NetworkException
import com.galratix.android.lib.auth.api.openapi.DMMOpenAPIErrorMessage
import java.io.Serializable

sealed class HttpError : Serializable {

    abstract val errorCode: Int
    abstract val logMessage: String

    class InternalError(error: Throwable) : HttpError() {
        val message = error.message

        /**
         * Only a NetworkException yields 10000; every other Throwable yields 10002.
         */
        override val errorCode: Int =
            if (error is NetworkException) NETWORK_ERROR_CODE else ERR_EXCEPTION

        override val logMessage: String =
            "error_code : $errorCode error_message : $message"
    }

    class ServerError(error: ApiError) : HttpError() {
        val apiError = DMMOpenAPIErrorMessage.getErrorMessage(error.body.code)

        override val errorCode: Int =
            API_ERROR

        /**
         * If the code lookup returns null, the string templates print "null" for both name and
         * reason.
         */
        override val logMessage: String =
            "response_id : ${error.header.responseId}" +
                " error_code : ${apiError?.name}" +
                " error_message : ${apiError?.reason}"
    }

    companion object {
        // 接続
        const val CONNECTION_FAILED = 10001

        // 一般エラー
        const val NETWORK_ERROR_CODE = 10000
        const val ERR_EXCEPTION = 10002
        const val ERR_TIMEOUT_EXCEPTION = 10003
        const val ERR_JSON_EXCEPTION = 10004
        const val API_ERROR = 10005
    }
}
