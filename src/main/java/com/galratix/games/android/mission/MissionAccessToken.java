/*
 * Supplies an access token to a listener, from a SharedPreferences cache while it is unexpired,
 * otherwise by issuing a token request and caching the result with an expiry. getAccessToken
 * checks the cache through getAccessTokenFromSharedPreference, which clears stale entries; on a
 * miss it runs handleIssueTokenApi on a single-thread executor, which waits for the request and
 * stores the token through saveAccessTokenToSharedPreference. On a cache hit the listener is
 * called on the caller's thread; otherwise it is called on the executor's thread. The three
 * preference methods share one file name and two keys. Concurrent calls that find the cache empty
 * each issue their own request.
 */
package com.galratix.games.android.mission;

import android.content.Context;
import android.content.SharedPreferences;

import com.galratix.games.api.mission.MissionIssueTokenApi;
import com.galratix.games.api.mission.MissionIssueTokenModel;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Mission.DMM.GAMES ログイン連携アクセストークン保持クラス.<br>
 */
public class MissionAccessToken {
    private static final MissionAccessToken INSTANCE = new MissionAccessToken();
    /**
     * Both keys live in a preferences file named after this class; the expiry is stored in epoch
     * seconds.
     */
    private static final String KEY_ACCESS_TOKEN = "com.galratix.games.android.mission.access_token";
    private static final String KEY_TOKEN_EXPIRE = "com.galratix.games.android.mission.token_expire";

    public static MissionAccessToken getInstance(){
        return INSTANCE;
    }

    private MissionAccessToken() {
        // private
    }

    /**
     * Mission.DMM.GAMES ログイン連携アクセストークンを取得する.<br>
     *
     * @param context Context.
     * @param listener MissionAccessTokenListener.
     * @return true: 取得リクエスト成功 false: 取得リクエスト失敗.
     */
    public boolean getAccessToken(final Context context, final MissionAccessTokenListener listener) {
        // The only path that returns false; no listener callback happens.
        if (context == null || listener == null) {
            return false;
        }

        // Access Token がキャッシュ(SharedPreference)に存在するか確認する.
        String accessToken = getAccessTokenFromSharedPreference(context);
        // The callback runs before this method returns.
        if (accessToken != null) {
            listener.onSuccess(accessToken);
            return true;
        }

        // キャッシュがない場合は、Api を実行して取得する.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        // handleIssueTokenApi blocks on this future inside the executor task, so its callbacks
        // come from the executor's thread.
        final Future<MissionIssueTokenApi.Response> future = new MissionIssueTokenApi.Request().execute(executorService);
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                handleIssueTokenApi(future, context, listener);
            }
        });
        // shutdown refuses new tasks but lets the queued handler run, after which the thread ends.
        executorService.shutdown();

        // true only means a request was started; the outcome arrives through the listener.
        return true;
    }

    private void handleIssueTokenApi(final Future<MissionIssueTokenApi.Response> future, final Context context, final MissionAccessTokenListener listener) {
        if (future == null) {
            listener.onFailed(-1);
            return;
        }

        try {
            MissionIssueTokenApi.Response apiResponse = future.get();
            int httpStatus = apiResponse.getHttpStatus();
            // HTTP STATUS が 2xx 以外は失敗として処理する.
            if (httpStatus / 100 != 2) {
                listener.onFailed(apiResponse.getHttpStatus());
                return;
            }
            // API Response を取得.
            MissionIssueTokenModel apiModel = apiResponse.get();
            // A 2xx response with no model or data still fails, reporting that 2xx status.
            if (apiModel == null) {
                listener.onFailed(apiResponse.getHttpStatus());
                return;
            }
            // API Response data を取得.
            MissionIssueTokenModel.Data apiData = apiModel.getData();
            if (apiData == null) {
                listener.onFailed(apiResponse.getHttpStatus());
                return;
            }
            // 発行された Access Token を(有効期限をつけて)キャッシュ(SharedPreference)に保存.
            String accessToken = saveAccessTokenToSharedPreference(context, apiData);
            // 発行された Access Token を返す.
            listener.onSuccess(accessToken);
            return;
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // 例外処理時は失敗
        listener.onFailed(-1);
    }

    private String getAccessTokenFromSharedPreference(Context context) {
        // The file name must match the one used in the save and clear methods, or cached tokens
        // will not be found.
        SharedPreferences sharedPreferences = context.getSharedPreferences(MissionAccessToken.class.getName() + ".SharedPreference", Context.MODE_PRIVATE);
        String accessToken = sharedPreferences.getString(KEY_ACCESS_TOKEN, null);
        long tokenExpire = sharedPreferences.getLong(KEY_TOKEN_EXPIRE, -1);
        // -1 is the default, meaning no expiry was stored, so any token left without one is
        // discarded.
        if (tokenExpire == -1) {
            clearSharedPreference(context);
            return null;
        }
        // A token stays valid through its expiry second: with an expiry of 1000, a read at second
        // 1000 returns it and a read at 1001 clears it.
        if (tokenExpire < System.currentTimeMillis() / 1000) {
            clearSharedPreference(context);
            return null;
        }
        // If an expiry exists without a token, null is returned without clearing, and the caller
        // falls back to a new request.
        return accessToken;
    }

    private String saveAccessTokenToSharedPreference(Context context, MissionIssueTokenModel.Data data) {
        String accessToken = data.getAccessToken();
        // 有効期限より 60 秒短い値を有効期限とする.
        long expiresIn = data.getExpiresIn() - 60;
        long tokenExpire = System.currentTimeMillis() / 1000 + expiresIn;
        SharedPreferences sharedPreferences = context.getSharedPreferences(MissionAccessToken.class.getName() + ".SharedPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_ACCESS_TOKEN, accessToken);
        editor.putLong(KEY_TOKEN_EXPIRE, tokenExpire);
        // apply updates the in-memory values at once and writes to disk asynchronously.
        editor.apply();
        return accessToken;
    }

    private void clearSharedPreference(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MissionAccessToken.class.getName() + ".SharedPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(KEY_ACCESS_TOKEN);
        editor.remove(KEY_TOKEN_EXPIRE);
        editor.apply();
    }
}
