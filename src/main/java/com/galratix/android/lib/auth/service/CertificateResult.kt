package com.galratix.android.lib.auth.service

/**
 * 証明書処理の結果を表現するクラス
 */
sealed class CertificateResult {
    /**
     * 成功したことを表す
     */
    object Success : CertificateResult()

    /**
     * 失敗したことを表す
     * @property throwable 失敗の原因となった Throwable
     */
    data class Failure(val throwable: Throwable) : CertificateResult()
}
