/*
 * Signals that a bridge command's parameter values could not be used; both constructors just pass
 * through to the base bridge exception.
 */
package com.galratix.games.bridge.error;

/**
 * ブリッジに渡されたJson文字列中の値に問題があり、解釈出来なかった
 */
public class DmmGamesBridgeParameterException extends DmmGamesBridgeException {
	public DmmGamesBridgeParameterException(String detailMessage, Throwable cause) {
		super(detailMessage, cause);
	}

	public DmmGamesBridgeParameterException(String detailMessage) {
		super(detailMessage);
	}
}
