/*
 * Bridge error for input that did not parse as JSON; the two-argument constructor keeps the
 * parser's exception as the cause.
 */
package com.galratix.games.bridge.error;

/**
 * ブリッジに渡された文字列をJsonとして解釈出来なかった
 */
public class DmmGamesBridgeJsonFormatException extends DmmGamesBridgeException {

	public DmmGamesBridgeJsonFormatException(String detailMessage, Throwable cause) {
		super(detailMessage, cause);
	}

	public DmmGamesBridgeJsonFormatException(String detailMessage) {
		super(detailMessage);
	}
}
