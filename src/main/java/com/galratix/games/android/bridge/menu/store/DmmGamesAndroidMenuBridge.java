/*
 * Turns a JSON menu request from the game engine into opening a menu item, and returns the outcome
 * as a JSON result string. setMenu must be called first to install the static menu object that
 * every call shares. openMenu then parses the request with Gson, gets the current activity from
 * the helper the factory picks for the engine parameter, and maps the menu kind. Failures come
 * back as result JSON rather than being thrown: bridge exceptions keep their own type, and any
 * other Throwable is wrapped as fatal.
 */
package com.galratix.games.android.bridge.menu.store;

import android.app.Activity;

import com.galratix.games.android.bridge.helper.DmmGamesAndroidBridgeHelper;
import com.galratix.games.android.bridge.helper.error.DmmGamesAndroidBridgeIllegalStateException;
import com.galratix.games.android.bridge.helper.factory.DmmGamesAndroidBridgeGameEngineParameter;
import com.galratix.games.android.bridge.helper.factory.DmmGamesAndroidBridgeHelperFactory;
import com.galratix.games.android.bridge.menu.store.parameter.DmmGamesAndroidBridgeMenuParameter;
import com.galratix.games.android.menu.DmmGamesAndroidMenu;
import com.galratix.games.bridge.error.DmmGamesBridgeException;
import com.galratix.games.bridge.error.DmmGamesBridgeFatalException;
import com.galratix.games.bridge.error.DmmGamesBridgeJsonFormatException;
import com.galratix.games.bridge.error.DmmGamesBridgeParameterException;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class DmmGamesAndroidMenuBridge {
    private static final Gson GSON = new Gson();

    /**
     * Shared by all calls and null until setMenu runs, which makes openMenu report an
     * illegal-state error.
     */
    private static DmmGamesAndroidMenu menu = null;

    public static void setMenu(DmmGamesAndroidMenu _menu) {
        menu = _menu;
    }

    public static String openMenu(DmmGamesAndroidBridgeGameEngineParameter parameter, JsonObject menuParameter) {
        try {
            DmmGamesAndroidBridgeMenuParameter featureMenuParameter;

            try {
                // Parsing happens before the menu check, so malformed JSON is reported as a format
                // error even when no menu has been set.
                featureMenuParameter = GSON.fromJson(menuParameter, DmmGamesAndroidBridgeMenuParameter.class);
            } catch (Throwable error) {
                throw new DmmGamesBridgeJsonFormatException("Illegal Format(Parameter json)", error);
            }

            if (menu == null)
                throw new DmmGamesAndroidBridgeIllegalStateException("Menu Object is not initialized.");

            DmmGamesAndroidBridgeHelper helper = DmmGamesAndroidBridgeHelperFactory.getHelper(parameter);

            Activity activity = helper.getCurrentActivity();
            DmmGamesAndroidMenu.Kind kind = featureMenuParameter.getAndroidMenuKind();

            // When getAndroidMenuKind yields null, no menu is opened and control falls through to
            // the unsupported-kind error below.
            if (kind != null) {
                menu.openMenuItem(activity, kind);
                return GSON.toJson(new DmmGamesAndroidMenuBridgeResultJson(true));
            }

            throw new DmmGamesBridgeParameterException("Unsupported Menu Kind.");

        } catch (DmmGamesBridgeException ex) {
            // Format, illegal-state and parameter errors are all serialized with the exception
            // they carry.
            return GSON.toJson(new DmmGamesAndroidMenuBridgeResultJson(ex));
        } catch (Throwable error) {
            // Anything else, such as a NullPointerException, is wrapped in
            // DmmGamesBridgeFatalException so it is still returned as result JSON.
            return GSON.toJson(new DmmGamesAndroidMenuBridgeResultJson(new DmmGamesBridgeFatalException(error)));
        }
    }
}
