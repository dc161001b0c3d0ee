/*
 * Script code sends JSON requests through execute, which DmmGamesAndroidSdkBridge answers;
 * onCallback sends JSON back by evaluating a DmmGamesStoreSdk.onCallback(...) call on the Cocos
 * game thread.
 */
package com.galratix.games.android.bridge.sdk.store.cocoscreator;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.galratix.games.android.bridge.sdk.DmmGamesAndroidSdkBridge;

/**
 * <p>JavaScriptから呼び、Androidの機能を提供する。</p>
 */
public class DmmGamesAndroidBridgeCocosCreatorJavaInterface {
    private static WebView webview;

    public DmmGamesAndroidBridgeCocosCreatorJavaInterface(WebView webview) {
        DmmGamesAndroidBridgeCocosCreatorJavaInterface.webview = webview;
    }

    @JavascriptInterface
    public static String execute(final String json) {
        return DmmGamesAndroidSdkBridge.execute(json);
    }

    public static final void onCallback(final String json) {
        // シングルクォート文字列リテラルとして埋め込むためにエスケープする
        final String escaped = json == null ? null : json.replace("\\", "\\\\").replace("'", "\\'");
        // Backslashes are doubled before quotes are escaped, so the new escape backslashes are not
        // doubled again: a'b\c becomes a\'b\\c. A null json arrives in the script as the text
        // null.
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString("javascript:DmmGamesStoreSdk.onCallback('" + escaped + "');");
            }
        });
    }
}
