/*
 * Base for store Web API requests that adds an HMAC-SHA256 authentication header pair when a
 * request carries a body. Subclasses supply their own headers through getHeaders and may pass a
 * body to the constructor. getRequestHeaders overrides the DmmGamesHttp.Request hook and merges
 * the app ID and the hex-encoded body hash into those headers. When the HTTP method has no body,
 * or the body is null, the subclass headers are returned unchanged.
 */
package com.galratix.games.api.store;

import com.galratix.games.http.DmmGamesHttp;
import com.galratix.games.log.Log;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AbstractStoreWebApi {

    private static final String APP_ID = "android_storesdk";
    private static final String HEADER_KEY_APP_ID = "STORE-API-AUTH-ID";
    private static final String HEADER_KEY_AUTH_CODE = "STORE-API-AUTH-KEY";
    /**
     * The HMAC key is the UTF-8 encoding of this constant.
     */
    private static final byte[] APP_KEY = "YOUR_APP_KEY".getBytes(StandardCharsets.UTF_8);
    private static final String HASH_ALGORITHM = "HmacSHA256";

    /**
     * getRequestHeaders and getBody are final, so a subclass controls headers only through
     * getHeaders and the body only through the constructor.
     */
    abstract static class Request<T extends DmmGamesHttp.Response> extends DmmGamesHttp.Request<T> {

        private final byte[] body;

        public Request(final Class<T> responseClass)
        {
            super(responseClass);
            this.body = null;
        }

        public Request(final Class<T> responseClass, final byte[] body)
        {
            super(responseClass);
            this.body = body;
        }

        @Override
        protected final Map<String, String> getRequestHeaders() {
            final Map<String, String> headers = getHeaders();

            // Request Body がない場合にはハッシュ化しない
            if (!getHttpMethod().hasRequestBody()) {
                return headers;
            }

            // The hash is null when the body is null or the MAC could not be created, and in that
            // case no auth headers are added.
            final String hash = getHash();

            if (hash == null) {
                return headers;
            }

            final Map<String, String> hashHeaders;

            // getHeaders may return null, and a new map is made then. Otherwise the returned map
            // is changed in place, so an immutable map would make put throw.
            if (headers == null) {
                 hashHeaders = new HashMap<>();
            } else {
                hashHeaders = headers;
            }

            hashHeaders.put(HEADER_KEY_APP_ID, APP_ID);
            hashHeaders.put(HEADER_KEY_AUTH_CODE, hash);


            return hashHeaders;
        }

        private String getHash() {
            if (body == null) {
                return null;
            }

            final SecretKeySpec key = new SecretKeySpec(APP_KEY, HASH_ALGORITHM);
            try {
                final Mac mac = Mac.getInstance(HASH_ALGORITHM);
                mac.init(key);
                final byte[] bytes = mac.doFinal(body);
                // Each MAC byte becomes two lowercase hex digits; HmacSHA256 gives 32 bytes, so
                // the result is 64 characters long. The mask makes a byte of -1 format as ff
                // instead of a sign-extended value.
                final StringBuilder hash = new StringBuilder(2 * bytes.length);
                for (final byte b : bytes) {
                    hash.append(String.format("%02x", b&0xff));
                }
                return hash.toString();
            } catch (NoSuchAlgorithmException e) {
                // The error is printed to the error log, and the method falls through to return
                // null, so the request is sent without the auth headers.
                e.printStackTrace(Log.err());
            } catch (InvalidKeyException e) {
                e.printStackTrace(Log.err());
            }
            return null;
        }

        /**
         * Extra headers for the request; it may return null, and every subclass shown here does.
         */
        protected abstract Map<String, String> getHeaders();

        @Override
        public final byte[] getBody()
        {
            return body;
        }

    }

}
