/*
 * Unchecked base of the bridge's errors; the two constructors differ only in whether a cause is
 * kept.
 */
package com.galratix.games.bridge.error;

/**
 * ブリッジで発生した例外の基底クラス。ブリッジはこの例外をエラーのJsonに変換して返します。
 */
public class DmmGamesBridgeException extends RuntimeException {

	public DmmGamesBridgeException(String detailMessage) {
		super(detailMessage);
	}

	public DmmGamesBridgeException(String detailMessage, Throwable cause) {
		super(detailMessage, cause);
	}
}
