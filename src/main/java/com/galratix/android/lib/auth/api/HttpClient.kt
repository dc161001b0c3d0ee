/*
 * Runs HTTP requests on an executor and reports the outcome through an optional HttpCallback.
 * onStart fires on the caller's thread before either path runs. The sync path blocks until the
 * response arrives and calls back on the caller's thread. The async path returns at once and posts
 * onCancel, onError or onResponse to the main looper.
 */
package com.galratix.android.lib.auth.api

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class HttpClient(private val executorService: ExecutorService) {

    constructor(connectCount: Int = 0) : this(createExecutorService(connectCount))

    var isSync = false

    fun connect(request: HttpRequest, callback: HttpCallback? = null): Future<HttpResponse> {
        callback?.onStart(request)
        return if (isSync) {
            sync(request, callback)
        } else {
            async(request, callback)
        }
    }

    private fun sync(request: HttpRequest, callback: HttpCallback?): Future<HttpResponse> {
        val future = executorService.submit(Callable { HttpConnection.connect(request) })
        try {
            callback?.onResponse(future.get())
        } catch (e: Exception) {
            callback?.onError(e)
        }

        return future
    }

    private fun async(request: HttpRequest, callback: HttpCallback?): Future<HttpResponse> {
        return executorService.submit(Callable {
            var result: HttpResponse? = null
            var error: Exception? = null
            try {
                result = HttpConnection.connect(request)
            } catch (e: Exception) {
                error = e
            }

            // Read after the request returns: cancel(true) interrupts this worker, so an
            // interrupted thread reports onCancel instead of the result or error.
            val isCancel = Thread.currentThread().isInterrupted

            // Report the outcome to the callback on the main thread.
            Handler(Looper.getMainLooper()).post {
                if (isCancel) {
                    callback?.onCancel()
                } else {
                    when {
                        error != null -> callback?.onError(error!!)
                        result != null -> callback?.onResponse(result!!)
                    }
                }
            }
            // The Future yields null when the connection threw, because the error only goes to the
            // callback.
            result
        })
    }
}

/**
 * Example: 3 gives three fixed threads and 1 a single serial thread, while 0 (the default) or any
 * negative count gives an unbounded cached pool.
 */
private fun createExecutorService(connectCount: Int): ExecutorService = when {
    connectCount > 1 -> Executors.newFixedThreadPool(connectCount)

    connectCount == 1 -> Executors.newSingleThreadExecutor()

    else -> Executors.newCachedThreadPool()
}
