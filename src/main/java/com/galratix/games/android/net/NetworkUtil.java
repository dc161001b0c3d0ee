/*
 * Reports whether the device has an active network that is connected, through the system
 * connectivity service.
 */
package com.galratix.games.android.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * ネットワーク関連ユーティリティクラス.
 */
public class NetworkUtil {

    private NetworkUtil() {
    }

    /**
     * ネットワークに接続しているか.
     *
     * @param context コンテキスト
     * @return true: the active network is connected
     */
    public static boolean isOnline(final Context context) {
        final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline.
        if (manager == null) {
            return false;
        }
        final NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one still connecting, gives false.
        return info != null && info.isConnected();
    }
}
