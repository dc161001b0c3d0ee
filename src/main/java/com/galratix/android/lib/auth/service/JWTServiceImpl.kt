/*
 * Checks the signature of a JSON Web Token against a shared key, and separately decodes an ID
 * token's payload without checking it. certificate splits the token on dots and decodes the header
 * into a string map. It reads "alg" and maps it through Algorithm. For HS512 it recomputes the
 * signature with encodeHmac and compares it to the third segment. Each rejection on these paths is
 * returned as a CertificateResult.Failure whose CertificateException carries one of the companion
 * messages. The class holds no state, so calls do not depend on each other.
 */
package com.galratix.android.lib.auth.service

import android.util.Base64
import android.util.Log

import com.galratix.android.lib.auth.model.IDToken

import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

class JWTServiceImpl: JWTService {

    /**
     * Pairs the name used in a token's "alg" header with the Mac algorithm name. OTHER has neither
     * name and is the fallback for anything unrecognised.
     */
    private enum class Algorithm(val jwtName: String?, val javaName: String?) {
        HMAC_SHA512("HS512", "HmacSHA512"),
        NONE("none", null),
        OTHER(null, null);

        companion object {
            /**
             * The argument is never null, so it can only match HMAC_SHA512 or NONE. For example,
             * "HS256" matches neither, becomes OTHER, and ends as the unknown-algorithm failure.
             */
            fun getType(jwtName: String): Algorithm {
                return Algorithm.values().firstOrNull { it.jwtName == jwtName } ?: OTHER
            }
        }
    }


    /**
     * JWTの証明チェックを実施する。
     *
     * @param jwt 証明するJSON Web Token文字列
     * @param key 署名の検証に使用する鍵
     * @return 証明チェック結果
     */
    override fun certificate(jwt: String?, key: String): CertificateResult = when {
        // Null, empty and whitespace-only input fails here, before any splitting.
        jwt.isNullOrBlank() -> CertificateResult.Failure(CertificateException(NOT_ASSIGNED_JWT))
        else -> jwt.split(".").let{ segments ->
            when {
                // "abc" gives one segment and fails here. "a.b" gives two and goes on with a null
                // signature. "a.b." gives an empty third segment.
                segments.size < 2 -> CertificateResult.Failure(CertificateException(NOT_JWT_TYPE))
                else -> {
                    val header = segments[0]
                    val payload = segments[1]
                    // Segments past the third are ignored.
                    val signature = when (segments.size >= 3) {
                        true -> segments[2]
                        else -> null
                    }

                    val headerObject = try {
                        // Decoding into a map of strings means a header with any non-string value,
                        // such as a number or nested object, fails as invalid JSON; a header that is
                        // not Base64 fails the same way.
                        Json.decodeFromString<Map<String, String>>(decodeBase64(header))
                    } catch(e: Exception) {
                        return CertificateResult.Failure(CertificateException(INVALID_HEADER_JSON, e))
                    }
                    val alg = headerObject["alg"]
                    // A missing "alg" key and a blank value both fail with the same message.
                    if (alg.isNullOrBlank()) {
                        return CertificateResult.Failure(
                            CertificateException(
                                NO_HEADER_ALGORITHM
                            )
                        )
                    }

                    when (val algorithm = Algorithm.getType(alg)) {
                        // An unsigned "none" token is rejected with the same message as a
                        // signature mismatch.
                        Algorithm.NONE -> CertificateResult.Failure(
                            CertificateException(
                                FAIL_TO_CERTIFICATE
                            )
                        )
                        Algorithm.HMAC_SHA512 -> when (signature.isNullOrEmpty()) {
                            true -> CertificateResult.Failure(
                                CertificateException(
                                    FAIL_TO_CERTIFICATE
                                )
                            )
                            else -> {
                                val expected = try {
                                    // The signing input is the header and payload exactly as
                                    // received, still Base64 encoded, joined by a dot.
                                    encodeHmac(algorithm, key, "$header.$payload")
                                } catch(e: Exception) {
                                    return CertificateResult.Failure(CertificateException(FAIL_TO_CERTIFICATE, e))
                                }
                                // The check compares encoded text, so the received signature must
                                // use URL-safe Base64 with no padding to match.
                                when (signature != expected) {
                                    true -> CertificateResult.Failure(CertificateException(FAIL_TO_CERTIFICATE))
                                    false -> CertificateResult.Success
                                }
                            }
                        }
                        else -> CertificateResult.Failure(CertificateException("$UNKNOWN_ALGORITHM:$alg"))
                    }
                }
            }
        }
    }

    /**
     * IDトークンのPayloadをデコードする。
     * 本メソッドは証明チェックは行わない。
     *
     * @param jwt デコードするJSON Web Token文字列
     * @return デコードしたIDトークン
     */
    override fun parseIdToken(jwt: String): IDToken = jwt.split(".").let{ segments ->
        val json = decodeBase64(segments[1])
        // A string with no dot, bad Base64 or JSON that does not fit IDToken throws straight to
        // the caller, unlike certificate, which returns failures.
        Json.decodeFromString<IDToken>(json)
    }

    private fun decodeBase64(str: String): String {
        // Flags match JWT segment encoding: URL-safe alphabet, no "=" padding, no line breaks. The
        // bytes become a String in the default charset.
        val byteArray = Base64.decode(str.toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        return String(byteArray)
    }

    private fun encodeBase64(str: String, mac: Mac): String {
        // Produces the MAC in the same encoding as a JWT signature segment, so the result can be
        // compared as text.
        val byteArray = Base64.encode(mac.doFinal(str.toByteArray()), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        return String(byteArray)
    }

    /**
     * The key's bytes are used directly as the HMAC secret, and a new Mac is built on each call.
     * Failures are logged and rethrown, and certificate turns them into a failure result.
     */
    private fun encodeHmac(alg: Algorithm, key:String, str: String): String {
        val secret = SecretKeySpec(key.toByteArray(), alg.javaName)
        val mac = try {
            Mac.getInstance(alg.javaName).also{
                it.init(secret)
            }
        } catch(e: NoSuchAlgorithmException) {
            Log.e(TAG, e.message, e)
            throw e
        } catch(e: InvalidKeyException) {
            Log.e(TAG, e.message, e)
            throw e
        }

        return encodeBase64(str, mac)
    }

    companion object {
        private val TAG = JWTServiceImpl::class.java.simpleName

        /**
         * These texts go into each CertificateException. UNKNOWN_ALGORITHM has ":" and the
         * header's alg value appended.
         */
        const val NOT_ASSIGNED_JWT = "JWT文字列が未指定です"
        const val NOT_JWT_TYPE = "文字列の形式がJWTではありません"
        const val NO_HEADER_ALGORITHM = "ヘッダーにアルゴリズムがありません"
        const val UNKNOWN_ALGORITHM = "不明なアルゴリズムです"
        const val INVALID_HEADER_JSON = "ヘッダーのJSONが不正な形式です"
        const val FAIL_TO_CERTIFICATE = "認証に失敗しました"
    }
}
