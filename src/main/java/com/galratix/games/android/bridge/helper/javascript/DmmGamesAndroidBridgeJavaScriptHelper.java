/*
 * Delivers results to the JavaScript side by calling a static Java method named in the engine
 * parameters. The factory creates an instance and calls setJsonParameter; sendCallback later picks
 * the configured or passed-in callback and invokes it reflectively with the result string.
 */
package com.galratix.games.android.bridge.helper.javascript;

import android.app.Activity;
import android.content.Context;

import com.galratix.games.android.bridge.helper.DmmGamesAndroidBridgeHelper;
import com.galratix.games.android.bridge.helper.javascript.DmmGamesAndroidBridgeJavaScriptParameter.Callback;
import com.galratix.games.bridge.error.DmmGamesBridgeParameterException;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.lang.reflect.Method;

public class DmmGamesAndroidBridgeJavaScriptHelper implements DmmGamesAndroidBridgeHelper {
  /**
   * Static and shared by every instance; setCurrentActivity must run with a non-null activity
   * before getApplicationContext, or that call throws NullPointerException.
   */
  private static Activity currentActivity;

  private DmmGamesAndroidBridgeJavaScriptParameter parameter;

  private static final Gson GSON = new Gson();

  public static void setCurrentActivity(Activity activity) {
    currentActivity = activity;
  }

  @Override
  public Context getApplicationContext() {
    return currentActivity.getApplicationContext();
  }

  @Override
  public Activity getCurrentActivity() {
    return currentActivity;
  }

  @Override
  public void setJsonParameter(JsonObject parameter) {
    if (parameter == null) {
      // A null object keeps any previously parsed parameter unchanged.
      return;
    }
    try {
      this.parameter = GSON.fromJson(parameter, DmmGamesAndroidBridgeJavaScriptParameter.class);
    } catch (Exception e) {
      throw new DmmGamesBridgeParameterException("JavaScript bridge parameter type is incorrect.", e);
    }
  }

  @Override
  public void sendCallback(Object callbackInfo, String result) {
    Callback target = getCallbackTarget();

    // A callback passed in explicitly takes precedence over the configured one.
    if (callbackInfo instanceof Callback) {
      target = (Callback) callbackInfo;
    }

    // With no configured and no passed-in callback, the result is dropped.
    if (target == null) {
      return;
    }

    Method method = target.getMethod();

    // Null when the class or method cannot be resolved, so nothing is sent.
    if (method == null) {
      return;
    }
    try {
      // The callback is a static method taking the result string.
      method.invoke(null, result);
    } catch (Throwable e) {
      // Invocation failures are only printed and never reach the caller.
      e.printStackTrace();
    }
  }

  @Override
  public Callback getCallbackTarget() {
    if (parameter == null) {
      return null;
    }
    return parameter.getCallback();
  }
}
