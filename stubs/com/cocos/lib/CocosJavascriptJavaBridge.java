package com.cocos.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Cocos Creator engine's CocosJavascriptJavaBridge, which cannot be had here. The
 * engine evaluates the script in the game's JavaScript; this stand-in records and prints it.
 */
public final class CocosJavascriptJavaBridge {

    private static final List<String> EVALUATED = Collections.synchronizedList(new ArrayList<>());

    private CocosJavascriptJavaBridge() {
    }

    public static void evalString(final String script) {
        EVALUATED.add(script);
        System.out.println("CocosJavascriptJavaBridge.evalString: " + script);
    }

    /** The scripts given to {@link #evalString(String)} so far, oldest first. */
    public static List<String> evaluated() {
        return new ArrayList<>(EVALUATED);
    }
}
