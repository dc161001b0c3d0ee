/*
 * Sends one request and reads its reply in a fixed order: open the connection, set the method,
 * timeouts and headers, connect, write the body when the method takes one, then read the code,
 * message, headers and body. Each stage maps its IOException subtypes to its own NetworkException,
 * so a caller can tell a failed connect from a failed send or read.
 */
package com.galratix.android.lib.auth.api

import com.galratix.android.lib.auth.service.ConfigService
import java.io.IOException
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException

/**
 * Sends one [HttpRequest] over HttpURLConnection with the config's timeouts and returns its
 * [HttpResponse]. Failures are thrown as [NetworkException] types.
 *
 * When the system property games.server.url is set, the request goes to that scheme, host and
 * port instead, keeping its path and query.
 */
object HttpConnection {

    private const val SERVER_URL_PROPERTY = "games.server.url"

    fun connect(request: HttpRequest): HttpResponse {
        val config = ConfigService.config
        val connection = try {
            // Opening only builds the connection object; the network is first touched by connect()
            // below.
            serverUrl(request.url).openConnection() as HttpURLConnection
        } catch (e: IOException) {
            throw NetworkException.FailedConnectException(e)
        }
        try {
            connection.requestMethod = request.method.name
            connection.connectTimeout = config.connectionTimeoutMills
            connection.readTimeout = config.readTimeoutMills
            // A 3xx reply is returned as it is, with its own code and headers, and is not
            // followed.
            connection.instanceFollowRedirects = false
            connection.doInput = request.method.doInput
            connection.doOutput = request.method.doOutput
            request.header.forEach { (key, value) -> connection.setRequestProperty(key, value) }
            try {
                connection.connect()
            } catch (e: SocketTimeoutException) {
                throw NetworkException.ConnectionTimeoutException(e)
            } catch (e: UnknownHostException) {
                throw NetworkException.NotConnectNetworkException(e)
            } catch (e: IOException) {
                throw NetworkException.FailedConnectException(e)
            }
            // Only methods that allow output get a body; it is written as UTF-8 bytes, and the
            // stream is closed before the response is read.
            if (request.method.doOutput) {
                try {
                    connection.outputStream.use { it.write(request.body.toByteArray()) }
                } catch (e: IOException) {
                    throw NetworkException.FailedSendException(e)
                }
            }
            return try {
                val code = connection.responseCode
                // A status of 400 or more has its body on errorStream, which can be null, and then
                // the body is null. For example, a 404 reads errorStream and a 200 reads
                // inputStream.
                val stream = if (code >= HttpURLConnection.HTTP_BAD_REQUEST) connection.errorStream else connection.inputStream
                // The header map leaves out the null key that HttpURLConnection uses for the
                // status line.
                HttpResponse(
                    request = request,
                    responseCode = code,
                    responseMessage = connection.responseMessage ?: "",
                    header = connection.headerFields.filterKeys { it != null },
                    body = if (request.method.doInput) stream?.bufferedReader()?.use { it.readText() } else null
                )
            } catch (e: SocketTimeoutException) {
                throw NetworkException.ReadTimeoutException(e)
            } catch (e: ConnectException) {
                throw NetworkException.FailedConnectException(e)
            } catch (e: IOException) {
                // Any other read failure is reported as a missing response.
                throw NetworkException.NotFoundResponse(e)
            }
        } finally {
            // Runs after a return or a throw alike; a failed openConnection never reaches this
            // try.
            connection.disconnect()
        }
    }

    private fun serverUrl(url: URL): URL {
        val server = System.getProperty(SERVER_URL_PROPERTY) ?: return url
        return URL(URL(server), url.file)
    }
}
