/*
 * Models the engine parameters as a callback naming a class and a method, resolved by reflection
 * each time getMethod is called. For
 * {"callback":{"className":"x.Receiver","methodName":"onResult"}}, getMethod returns the public
 * x.Receiver.onResult(String).
 */
package com.galratix.games.android.bridge.helper.javascript;

import com.google.gson.annotations.SerializedName;
import com.galratix.games.util.StringUtil;

import java.lang.reflect.Method;

public class DmmGamesAndroidBridgeJavaScriptParameter {

  @SerializedName("callback")
  private Callback callback;

  public Callback getCallback() {
    return callback;
  }

  public static class Callback {
    @SerializedName("className")
    private String className;

    @SerializedName("methodName")
    private String methodName;

    public String getClassName() {
      return className;
    }

    public String getMethodName() {
      return methodName;
    }

    /**
     * Returns null for an empty name or any failure to load the class.
     */
    private Class getClassForName() {
      if (StringUtil.isEmpty(className)) {
        return null;
      }

      try {
        return Class.forName(className);
      } catch (Throwable e) {
        return null;
      }
    }

    /**
     * Only a public method with a single String parameter matches; otherwise, or when either name
     * is empty, null is returned.
     */
    public Method getMethod() {
      Class klass = getClassForName();
      if (StringUtil.isEmpty(methodName) || klass == null) {
        return null;
      }
      try {
        return klass.getMethod(methodName, String.class);
      } catch (Throwable e) {
        return null;
      }
    }
  }
}
