package com.galratix.games.bridge.opensocial.error;

import com.galratix.games.bridge.error.DmmGamesBridgeException;

/**
 * The apiName of an OpenSocial bridge command names no API the bridge implements.
 */
public class DmmGamesOpenSocialApiNotImplementationException extends DmmGamesBridgeException {

	/**
	 * No cause: the unknown apiName itself is the failure, named in the message.
	 */
	public DmmGamesOpenSocialApiNotImplementationException(String detailMessage) {
		super(detailMessage);
	}
}
