/*
 * Gives each install a stable random user id for log records. The first call generates a UUID and
 * stores it in private SharedPreferences named after this class, and later calls read it back.
 * With a null context nothing can be read or saved, so every call returns a fresh UUID.
 */
package com.galratix.games.android.log;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * ログ情報にセットするユーザIDの生成クラス。
 */
public class DmmGamesLogUserId {
	// ++++++++++++++++++++++++++++++++++++++++++++++++++
	// 定数

	private static final String PREFERENCE_NAME = DmmGamesLogUserId.class.getName() + ".uuid";
	private static final String PREFERENCE_KEY_UUID = "UUID";

	// ++++++++++++++++++++++++++++++++++++++++++++++++++
	// 公開メソッド

	/**
	 * ユーザIDの取得。
	 * @param context コンテキスト
	 * @return
	 * 未取得の場合はユーザIDを生成して返却。取得済の場合はそのまま返却。
	 */
	public static String getUserIdForLog(final Context context) {
		// Null means either nothing is stored yet or no preferences could be reached; both paths
		// generate a new id.
		String uuid  = getSavedUUID(context);
		if (uuid == null) {
			uuid = generateUUID();
			saveUUID(context, uuid);
		}
		return uuid;
	}

	// ++++++++++++++++++++++++++++++++++++++++++++++++++
	// private

	private static String getSavedUUID(final Context context) {
		if (context == null) {
			return null;
		}
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		if (sharedPreferences == null) {
			return null;
		}
		return sharedPreferences.getString(PREFERENCE_KEY_UUID, null);
	}

	private static void saveUUID(final Context context, final String uuid) {
		if (context == null || uuid == null) {
			return;
		}
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		if (sharedPreferences == null) {
			return;
		}
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if (editor == null) {
			return;
		}
		// apply writes to disk in the background, but the in-memory preferences already hold the
		// value, so the next read returns it.
		editor.putString(PREFERENCE_KEY_UUID, uuid).apply();
	}

	private static String generateUUID() {
		// A random UUID in its 36-character text form.
		return UUID.randomUUID().toString();
	}

	private DmmGamesLogUserId() {

	}
}
