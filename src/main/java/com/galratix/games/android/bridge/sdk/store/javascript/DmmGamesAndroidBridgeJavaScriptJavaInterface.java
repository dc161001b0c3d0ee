package com.galratix.games.android.bridge.sdk.store.javascript;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.galratix.games.android.bridge.sdk.DmmGamesAndroidSdkBridge;

import java.lang.ref.WeakReference;

/**
 * Bridge between page JavaScript and the SDK; execute receives commands from the page, onCallback
 * pushes results back into it.
 */
public class DmmGamesAndroidBridgeJavaScriptJavaInterface {

    /**
     * Static, so onCallback reaches the WebView of the most recently constructed instance; it is
     * null until one is constructed. Held weakly, so a finished page's WebView and activity can
     * be released.
     */
    private static WeakReference<WebView> webview;

    public DmmGamesAndroidBridgeJavaScriptJavaInterface(WebView webview) {
        DmmGamesAndroidBridgeJavaScriptJavaInterface.webview = new WeakReference<>(webview);
    }

    @JavascriptInterface
    public static String execute(String command) {
        // Only methods marked @JavascriptInterface are reachable from page script, so this is the
        // single entry point for commands.
        return DmmGamesAndroidSdkBridge.execute(command);
    }

    public static final void onCallback(String callback){
        // Escape so the value stays inside the single-quoted JavaScript string literal
        String escaped = callback == null ? null : callback.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        // Runs the callback as a javascript: URL, so it needs the static WebView to be set; one
        // already released with its page gets nothing. A null callback becomes the literal null
        // inside the quotes.
        final WebView view = webview.get();
        if (view != null) {
            view.loadUrl("javascript:DmmGamesStoreSdk.onCallback('" + escaped + "');");
        }
    }
}
