package com.galratix.games.android.webview;

import android.webkit.JavascriptInterface;

import com.galratix.games.log.Log;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * The object that the web view offers to its page as {@code dmm}. The page sends a command by name
 * with its arguments as a JSON object string:
 * <pre>dmm.execute("close", JSON.stringify({response_code: "ok"}));</pre>
 * The arguments reach the command registered under that name as a map, numbers as Gson reads them
 * (Double).
 */
public class DmmGamesJavascriptInterface {

    /**
     * The anonymous subclass keeps the generic type at run time, so Gson builds a Map<String,
     * Object> instead of an untyped object.
     */
    private static final Type ARGS_TYPE = new TypeToken<Map<String, Object>>() {
    }.getType();

    private final Map<String, DmmGamesJavascriptInterfaceCommand> commandMap =
            new HashMap<String, DmmGamesJavascriptInterfaceCommand>();

    /**
     * Returns the live map, not a copy; commands are registered by putting them into it.
     */
    public Map<String, DmmGamesJavascriptInterfaceCommand> getCommandMap() {
        return commandMap;
    }

    /**
     * Runs the command registered under the name; an unknown name is logged and dropped.
     *
     * @param command  コマンド名
     * @param jsonArgs the arguments as a JSON object, or null
     */
    @JavascriptInterface
    public void execute(final String command, final String jsonArgs) {
        final DmmGamesJavascriptInterfaceCommand target = commandMap.get(command);
        if (target == null) {
            Log.debug().println("Unknown JavaScript command: " + command);
            return;
        }

        // Gson gives null for a null or empty string. Malformed JSON throws JsonSyntaxException
        // out of execute.
        Map<String, Object> args = new Gson().fromJson(jsonArgs, ARGS_TYPE);
        // An empty map stands in, so a command always receives a map.
        if (args == null) {
            args = new HashMap<String, Object>();
        }
        target.execute(command, args);
    }
}
