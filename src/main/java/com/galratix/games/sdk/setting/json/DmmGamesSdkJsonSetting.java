/*
 * Implements the SDK settings from values Gson binds out of JSON. Most getters return the bound
 * field directly; environment and developmentMode are stored as strings and converted on each
 * call, the web view timeout falls back to the interface default, and the auth and marketing
 * getters read nested blocks, tolerating a missing block with null or an empty list.
 */
package com.galratix.games.sdk.setting.json;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.galratix.games.sdk.setting.DevelopmentMode;
import com.galratix.games.sdk.setting.DmmGamesSdkSetting;
import com.galratix.games.sdk.setting.Environment;

import java.util.ArrayList;
import java.util.List;

public class DmmGamesSdkJsonSetting implements DmmGamesSdkSetting {

  private static final Gson GSON = new Gson();

  @SerializedName("sdkVersion")
  private String sdkVersion;

  @SerializedName("appId")
  private String appId;

  /**
   * A primitive, so a missing key leaves it false; isStandaloneAuthEnable behaves the same way.
   */
  @SerializedName("isSkipMaintenanceApi")
  private boolean isSkipMaintenanceApi;

  @SerializedName("consumerKey")
  private String consumerKey;

  @SerializedName("consumerSecret")
  private String consumerSecret;

  /**
   * Kept as text; getEnvironment converts it through Environment.valueFrom on every call.
   */
  @SerializedName("environment")
  private String environment;

  @SerializedName("developmentMode")
  private String developmentMode;

  @SerializedName("gameName")
  private String gameName;

  @SerializedName("oauthSignaturePublicKey")
  private String oauthSignaturePublicKey;

  /**
   * Boxed so an absent key can be told apart from a set value; see getWebViewTimeoutMillis.
   */
  @SerializedName("webViewTimeoutMillis")
  private Long webViewTimeoutMillis;

  @SerializedName("isStandaloneAuthEnable")
  private boolean isStandaloneAuthEnable;

  @SerializedName("authParams")
  private DmmGamesSdkJsonAuthParameter authParams;

  /**
   * The field name differs from the JSON key marketingEventIds, which is what Gson matches.
   */
  @SerializedName("marketingEventIds")
  private DmmGamesSdkJsonEventId aiadEventIds;

  @Override
  public String getAppId() {
    return appId;
  }

  @Override
  public String getConsumerKey() {
    return consumerKey;
  }

  @Override
  public String getConsumerSecret() {
    return consumerSecret;
  }

  @Override
  public Environment getEnvironment() {
    return Environment.valueFrom(environment);
  }

  @Override
  public DevelopmentMode getDevelopmentMode() {
    return DevelopmentMode.valueFrom(developmentMode);
  }

  @Override
  public String getGameName() {
    return gameName;
  }

  @Override
  public String getOauthSignaturePublicKey() {
    return oauthSignaturePublicKey;
  }

  @Override
  public long getWebViewTimeoutMillis() {
    // Only a positive value is used: 15000 stays 15000, while null, 0 or -5 give 30000.
    return webViewTimeoutMillis != null && webViewTimeoutMillis > 0
      ? webViewTimeoutMillis
      : DEFAULT_WEBVIEW_TIMEOUT_MILLIS;
  }

  @Override
  public boolean isStandaloneAuthEnable() {
    return isStandaloneAuthEnable;
  }

  @Override
  public String getClientId() {
    // The auth getters here and below return null when the authParams block is missing, and
    // otherwise pass the nested value through, which can itself be null.
    return authParams == null ? null : authParams.getClientId();
  }

  @Override
  public String getClientSecret() {
    return authParams == null ? null : authParams.getClientSecret();
  }

  @Override
  public String getSecretKey() {
    return authParams == null ? null : authParams.getSecretKey();
  }

  @Override
  public String getRedirectUri() {
    return authParams == null ? null : authParams.getRedirectUri();
  }

  @Override
  public Integer getAuthenticationConnectionTimeoutMillis() {
    return authParams == null ? null : authParams.getConnectionTimeoutMillis();
  }

  @Override
  public Integer getAuthenticationReadTimeoutMillis() {
    return authParams == null ? null : authParams.getReadTimeoutMillis();
  }

  @Override
  public Boolean isIgnoreSSL() {
    return authParams == null ? null : authParams.getIgnoreSSL();
  }

  @Override
  public Boolean enableExtendTokenAutomatically() {
    return authParams == null ? null : authParams.getEnableExtendTokenAutomatically();
  }

  @Override
  public List<Long> getFirstBootEventIds() {
    // A missing marketingEventIds block gives a new empty list on each call, but a present block
    // with a missing key still yields null.
    return aiadEventIds == null ? new ArrayList<Long>() : aiadEventIds.getFirstBootEventIds();
  }

  @Override
  public List<Long> getBootEventIds() {
    return aiadEventIds == null ? new ArrayList<Long>() : aiadEventIds.getBootEventIds();
  }

  @Override
  public List<Long> getSignupEventIds() {
    return aiadEventIds == null ? new ArrayList<Long>() : aiadEventIds.getSignupEventIds();
  }

  @Override
  public List<Long> getSpendEventIds() {
    return aiadEventIds == null ? new ArrayList<Long>() : aiadEventIds.getSpendEventIds();
  }

  @Override
  public boolean isSkipMaintenanceApi() {
    return isSkipMaintenanceApi;
  }

  @Override
  public String getSdkVersion() {
    return sdkVersion;
  }

  @Override
  public String getMainActivityName() {
    // Always null in this implementation.
    return null;
  }
}
