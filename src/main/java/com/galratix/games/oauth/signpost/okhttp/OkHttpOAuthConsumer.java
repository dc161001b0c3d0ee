/*
 * Signpost OAuth consumer for OkHttp requests: signpost passes each request to wrap, which adapts
 * it through OkHttpRequestAdapter, and clone builds a separate consumer with the same key, secret
 * and token.
 */
package com.galratix.games.oauth.signpost.okhttp;

import oauth.signpost.AbstractOAuthConsumer;
import oauth.signpost.http.HttpRequest;

import okhttp3.Request;

public class OkHttpOAuthConsumer extends AbstractOAuthConsumer implements Cloneable {

  /**
   * コンストラクタ
   *
   * @param consumerKey Consumer Key
   * @param consumerSecret Consumer Secret
   */
  public OkHttpOAuthConsumer(String consumerKey, String consumerSecret) {
    super(consumerKey, consumerSecret);
  }

  @Override
  protected HttpRequest wrap(Object request) {
    // Also rejects null, since instanceof is false for it.
    if (!(request instanceof Request)) {
      throw new IllegalArgumentException("OkHttpOAuthConsumer expect request of type okhttp3.Request");
    }
    return new OkHttpRequestAdapter((Request) request);
  }

  @Override
  public OkHttpOAuthConsumer clone() {

    String consumerKey = getConsumerKey();
    String consumerSecret = getConsumerSecret();
    String userToken = getToken();
    String userTokenSecret = getTokenSecret();

    OkHttpOAuthConsumer clone = new OkHttpOAuthConsumer(consumerKey, consumerSecret);

    // The token pair is copied only when both parts are set; with either one missing the clone has
    // no token.
    if (userToken != null && userTokenSecret != null) {
      clone.setTokenWithSecret(userToken, userTokenSecret);
    }

    return clone;
  }

  /**
   * Token and TokenSecret が設定済みかどうかを判定する
   *
   * @return Token、TokenSecretが両方設定済みであれば true
   */
  public boolean isTokenAndTokenSecretSet() {
    String userToken = getToken();
    String userTokenSecret = getTokenSecret();

    return userToken != null && userTokenSecret != null;
  }
}
