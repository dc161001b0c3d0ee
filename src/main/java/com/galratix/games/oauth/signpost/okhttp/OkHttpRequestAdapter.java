/*
 * Presents an okhttp3.Request to signpost as a mutable HttpRequest. Because OkHttp requests are
 * immutable, each header write rebuilds the request and replaces the field, so after signing the
 * caller must call unwrap to get the request with the new headers. Header access is synchronized
 * on the adapter.
 */
package com.galratix.games.oauth.signpost.okhttp;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import kotlin.Pair;

import oauth.signpost.http.HttpRequest;

import okhttp3.Headers;
import okhttp3.Request;

public class OkHttpRequestAdapter implements HttpRequest {

    private Request request;

    OkHttpRequestAdapter(Request request) {
        this.request = request;
    }

    @Override
    public String getMethod() {
        return request.method();
    }

    @Override
    public String getRequestUrl() {
        return request.url().toString();
    }

    @Override
    public void setRequestUrl(String url) {
        throw new UnsupportedOperationException(OkHttpRequestAdapter.class.getSimpleName() + " is not supported this method.");
    }

    @Override
    public synchronized void setHeader(String name, String value) {
        Request.Builder builder = request.newBuilder();
        // addHeader keeps any existing value, so setting the same name twice leaves both headers
        // on the request.
        builder.addHeader(name, value);
        request = builder.build();
    }

    @Override
    public synchronized String getHeader(String name) {
        return request.header(name);
    }

    @Override
    public synchronized Map<String, String> getAllHeaders() {
        Headers headers = request.headers();
        Map<String, String> map = new HashMap<>();

        for (Pair<? extends String, ? extends String> header : headers) {
            // With a repeated header name, the later value overwrites the earlier one in the map.
            map.put(header.getFirst(), header.getSecond());
        }

        return map;
    }

    @Override
    public String getContentType() {
        return getHeader("Content-Type");
    }

    @Override
    public Request unwrap() {
        return request;
    }

    @Override
    public InputStream getMessagePayload() throws IOException {
        // Always null, so no request body is offered through this adapter.
        return null;
    }
}
