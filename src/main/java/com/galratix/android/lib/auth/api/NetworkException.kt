/*
 * Closed set of network errors. Each subclass fixes a three-digit code string and a Japanese
 * message, and can wrap a cause. IllegalParameterException also keeps the rejected key and value.
 */
package com.galratix.android.lib.auth.api

@Suppress("unused")
sealed class NetworkException(val code: String, message: String, cause: Throwable?) :
    Exception(message, cause) {

    class IllegalParameterException(val key: String, val value: Any, cause: Throwable? = null) :
        NetworkException("001", "パラメータが不正です", cause)

    class NotConnectNetworkException(cause: Throwable? = null) :
        NetworkException("002", "オフラインです", cause)

    class ConnectionTimeoutException(cause: Throwable? = null) :
        NetworkException("003", "タイムアウトしました", cause)

    class ReadTimeoutException(cause: Throwable? = null) :
        NetworkException("004", "読み込みタイムアウトしました", cause)

    class FailedConnectException(cause: Throwable? = null) :
        NetworkException("005", "接続が失敗しました", cause)

    class FailedSendException(cause: Throwable? = null) :
        NetworkException("006", "送信に失敗しました", cause)

    class NotFoundResponse(cause: Throwable? = null) :
        NetworkException("007", "レスポンスが取得できませんでした", cause)

    class UnknownException(cause: Throwable? = null) :
        NetworkException("999", "エラーが発生しました", cause)

    /**
     * Prints the code, the message and then the cause in parentheses. With no cause a trailing
     * space remains, as in "002: オフラインです ".
     */
    override fun toString(): String {
        val causeText = if (cause != null) "(${cause})" else ""
        return "$code: $message $causeText"
    }
}
