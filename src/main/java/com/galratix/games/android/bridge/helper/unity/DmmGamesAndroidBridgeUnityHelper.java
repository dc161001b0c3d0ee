/*
 * Adapts the bridge helper contract to the Unity player: the current activity is read from
 * UnityPlayer's static field, a JSON parameter is bound by Gson into the stored parameter, and
 * sendCallback delivers a message string to a named GameObject method. setJsonParameter has to run
 * first for the stored callback target to exist; until then only a Callback passed directly to
 * sendCallback can receive a message.
 */
package com.galratix.games.android.bridge.helper.unity;

import android.app.Activity;
import android.content.Context;

import com.galratix.games.android.bridge.helper.DmmGamesAndroidBridgeHelper;
import com.galratix.games.android.bridge.helper.unity.DmmGamesAndroidBridgeUnityParameter.Callback;
import com.galratix.games.bridge.error.DmmGamesBridgeParameterException;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.galratix.games.util.StringUtil;
import com.unity3d.player.UnityPlayer;

public class DmmGamesAndroidBridgeUnityHelper implements DmmGamesAndroidBridgeHelper {
    private static final Gson GSON = new Gson();

    private DmmGamesAndroidBridgeUnityParameter parameter;

    @Override
    public Context getApplicationContext() {
        return getCurrentActivity().getApplicationContext();
    }

    @Override
    public Activity getCurrentActivity() {
        // Any Throwable raised while reaching UnityPlayer is swallowed, so callers get null
        // instead of an error.
        try {
            return UnityPlayer.currentActivity;
        } catch (Throwable ignored) {
            return null;
        }
    }

    @Override
    public void setJsonParameter(JsonObject parameter) {
        // A null argument keeps whatever parameter was stored before rather than clearing it.
        if (parameter == null) return;

        try {
            // Gson failures, such as a field with the wrong JSON type, are rethrown as
            // DmmGamesBridgeParameterException, so callers only deal with that bridge error type.
            this.parameter = GSON.fromJson(parameter, DmmGamesAndroidBridgeUnityParameter.class);
        } catch (Exception e) {
            throw new DmmGamesBridgeParameterException("Unity bridge parameter type is incorrect.", e);
        }
    }

    @Override
    public void sendCallback(Object callback, String message) {
        // 引数で明示的なコールバック先が渡された場合はそちらを優先する
        Callback target = getCallbackTarget();

        // An argument that is not a Callback, including null, is ignored and the stored target is
        // used.
        if (callback instanceof Callback) {
            target = (Callback) callback;
        }

        // UnitySendMessage addresses a GameObject by name and a method by name, so the message is
        // dropped when there is no target or either name is empty.
        if (target != null && !StringUtil.isEmpty(target.getGameObjectName()) && !StringUtil.isEmpty(target.getMethodName())) {
            UnityPlayer.UnitySendMessage(target.getGameObjectName(), target.getMethodName(), message);
        }
    }

    @Override
    public Callback getCallbackTarget() {
        // Null until setJsonParameter has stored a parameter.
        return parameter == null ? null : parameter.getCallback();
    }
}
