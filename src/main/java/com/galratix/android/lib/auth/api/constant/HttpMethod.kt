/*
 * Lists HTTP methods, each fixed with a doOutput and a doInput flag that callers read per method.
 */
package com.galratix.android.lib.auth.api.constant

/**
 * HTTP Method list.
 */
enum class HttpMethod(val doOutput: Boolean, val doInput: Boolean) {

    GET(doOutput = false, doInput = true),

    POST(doOutput = true, doInput = true),

    PUT(doOutput = true, doInput = true),

    /**
     * DELETE is the only method with doOutput true and doInput false.
     */
    DELETE(doOutput = true, doInput = false),

    PATCH(doOutput = true, doInput = true),

    OPTIONS(doOutput = false, doInput = false),

    HEAD(doOutput = false, doInput = false),

    TRACE(doOutput = false, doInput = true)
}
