package com.galratix.games.api.opensocial.error;

/**
 * 引数不正例外
 */
public class OpenSocialApiIllegalParameterException extends OpenSocialApiException
{
    /**
     * コンストラクタ
     */
    public OpenSocialApiIllegalParameterException()
    {
        super();
    }

    /**
     * コンストラクタ
     *
     * @param message
     *            例外メッセージ
     */
    public OpenSocialApiIllegalParameterException(final String message)
    {
        super(message);
    }

    /**
     * コンストラクタ
     *
     * @param message
     *            例外メッセージ
     * @param cause
     *            原因
     */
    public OpenSocialApiIllegalParameterException(final String message, final Throwable cause)
    {
        super(message, cause);
    }

    /**
     * コンストラクタ
     *
     * @param cause
     *            原因
     */
    public OpenSocialApiIllegalParameterException(final Throwable cause)
    {
        super(cause);
    }

    /**
     * コンストラクタ
     *
     * @param message
     *            例外メッセージ
     * @param cause
     *            原因
     * @param enableSuppression
     *            抑制を有効にする場合はtrue
     * @param writableStackTrace
     *            スタックトレースを書き込み可能な場合はtrue
     */
    public OpenSocialApiIllegalParameterException(final String message, final Throwable cause, final boolean enableSuppression, final boolean writableStackTrace)
    {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
