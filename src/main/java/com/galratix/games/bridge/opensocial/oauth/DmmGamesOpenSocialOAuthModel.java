package com.galratix.games.bridge.opensocial.oauth;

import com.galratix.games.api.opensocial.oauth.DmmOpenSocialApiOAuthConsumer;
import com.galratix.games.bridge.basement.DmmGamesOAuthModel;

/**
 * The "oauth" block of an OpenSocial bridge command: the same credentials as
 * {@link DmmGamesOAuthModel}, made into a consumer that signs the way the OpenSocial APIs need.
 */
public class DmmGamesOpenSocialOAuthModel extends DmmGamesOAuthModel {

	/**
	 * As in the base class, the token is set only when both token and secret are given.
	 */
	@Override
	public DmmOpenSocialApiOAuthConsumer createConsumer() {
		// The narrower return type is a covariant override, so callers get the OpenSocial consumer
		// without a cast.
		DmmOpenSocialApiOAuthConsumer consumer = new DmmOpenSocialApiOAuthConsumer(getConsumerKey(), getConsumerSecret());
		String token = getConsumerToken();
		String tokenSecret = getConsumerTokenSecret();
		// If either is null, neither is set, so a half pair never reaches the consumer.
		if (token != null && tokenSecret != null) {
			consumer.setTokenWithSecret(token, tokenSecret);
		}
		return consumer;
	}
}
