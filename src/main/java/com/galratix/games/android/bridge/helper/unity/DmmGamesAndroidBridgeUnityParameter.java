package com.galratix.games.android.bridge.helper.unity;

import com.google.gson.annotations.SerializedName;

/**
 * Expects JSON like {"callback":{"gameObjectName":"...","methodName":"..."}}: the Unity game
 * object and its method that receive callbacks through UnitySendMessage.
 */
public class DmmGamesAndroidBridgeUnityParameter {

    /**
     * Gson leaves this null when the JSON has no "callback" object, so getCallback can return
     * null.
     */
    @SerializedName("callback")
    private Callback callback;

    public Callback getCallback() {
        return callback;
    }

    public static class Callback {
        /**
         * Either name stays null when absent from the JSON.
         */
        @SerializedName("gameObjectName")
        private String gameObjectName;

        @SerializedName("methodName")
        private String methodName;

        public String getGameObjectName() {
            return gameObjectName;
        }

        public String getMethodName() {
            return methodName;
        }
    }
}
