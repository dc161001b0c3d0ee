package com.galratix.games.http;

/**
 * HTTP メソッドについて定義する列挙型です。
 */
public enum Method {
    /**
     * GET メソッド
     */
    GET(false),
    /**
     * POST メソッド
     */
    POST(true, true),
    /**
     * PUT メソッド
     */
    PUT(true, true),
    /**
     * DELETE メソッド
     */
    DELETE(true);

    /**
     * Set once per constant and never changed.
     */
    private final boolean hasRequestBody;
    /**
     * Only has meaning together with hasRequestBody; the caller reads it even when there is no
     * body.
     */
    private final boolean isRequestBodyRequired;

    /**
     * コンストラクタです。
     *
     * @param hasRequestBody リクエストボディを持つか
     *                       true：リクエストボディを持つ
     *                       false：リクエストボディを持たない
     */
    Method(boolean hasRequestBody) {
        // A single-argument constant never requires a body, so DELETE may send one but does not
        // have to.
        this(hasRequestBody, false);
    }

    /**
     * コンストラクタです。
     *
     * @param hasRequestBody       リクエストボディを持つか
     *                             true：リクエストボディを持つ
     *                             false：リクエストボディを持たない
     * @param isRequestBodyRequired リクエストボディは必須か
     *                             true：必須
     *                             false：必須ではない
     */
    Method(boolean hasRequestBody, boolean isRequestBodyRequired) {
        this.hasRequestBody = hasRequestBody;
        this.isRequestBodyRequired = isRequestBodyRequired;
    }

    /**
     * リクエストボディを持つか判定します。
     *
     * @return true: リクエストボディを持つ<br />
     * false: リクエストボディを持たない
     */
    public boolean hasRequestBody() {
        return hasRequestBody;
    }

    /**
     * リクエストボディは必須であるか判定します。
     * 本メソッドは hasRequestBody() true の場合に効果を発します。
     * hasRequestBody() が false の場合本メソッドの戻り値は無意味です。
     *
     * @return true: 必須<br />
     * false: 必須ではない
     */
    public boolean isRequestBodyRequired() {
        return isRequestBodyRequired;
    }

    /**
     * 文字列から HTTP メソッドを取得します。
     * 対応する HTTP メソッドが取得できない場合は null を返却します。
     *
     * @param method HTTP メソッド
     * @return HTTP メソッド、ない場合は null
     */
    public static Method valueFrom(String method) {
        // Returns null instead of throwing, unlike Method.valueOf, so callers must check for null.
        if (method == null) {
            return null;
        }
        for (Method value : Method.values()) {
            // Case is ignored, so "post" and "Post" both give POST. Surrounding whitespace is not
            // removed, so " GET" gives null.
            if (value.name().equalsIgnoreCase(method)) {
                return value;
            }
        }
        return null;
    }
}
