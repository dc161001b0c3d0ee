package com.galratix.games.android.webview;

import java.util.Map;

/**
 * A command that the page sends through {@link DmmGamesJavascriptInterface}.
 */
public interface DmmGamesJavascriptInterfaceCommand {
    /**
     * @param command コマンド名
     * @param args    the page's arguments
     */
    void execute(String command, Map<String, Object> args);
}
