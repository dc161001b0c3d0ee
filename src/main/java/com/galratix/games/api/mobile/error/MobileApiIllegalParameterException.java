/*
 * Unchecked exception for an invalid mobile API argument, so callers need not declare it.
 */
package com.galratix.games.api.mobile.error;

/**
 * 引数不正例外
 */
public class MobileApiIllegalParameterException extends RuntimeException {

    /**
     * コンストラクタ
     *
     * @param message 例外メッセージ
     */
    public MobileApiIllegalParameterException(final String message) {
        super(message);
    }
}
