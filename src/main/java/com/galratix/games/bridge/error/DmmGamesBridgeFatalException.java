/*
 * Wraps an unexpected throwable as a bridge error, keeping it as the cause.
 */
package com.galratix.games.bridge.error;

/**
 * ブリッジの処理中に想定外の例外が発生した。原因の例外を cause に持ちます。
 */
public class DmmGamesBridgeFatalException extends DmmGamesBridgeException {

	public DmmGamesBridgeFatalException(Throwable cause) {
		// The message is the cause's toString, or "null" for a null cause.
		super(String.valueOf(cause), cause);
	}
}
