package com.galratix.games.android.marketing;

import android.content.Context;

import com.galratix.games.marketing.AiADSdkEventId;

/**
 * Tracks install and boot, signup and spend events for the AiAD SDK. Call init once before boot;
 * signup and spend read the event IDs set by init.
 */
public interface AiADSdk {
	/**
	 * AiADSDKをOlgIdなしで初期化します.
	 * boot前に1度だけ実行してください.
	 * 
	 * @param context アプリケーションのContext.
	 * @param eventId AiADSDKに設定するイベントID.
	 */
	void init(Context context, AiADSdkEventId eventId);

	/**
	 * AiADSDKをOlgIdで初期化します.
	 * boot前に1度だけ実行してください.
	 * 
	 * @param olgId OlgId
	 */
	void syncWithOlgId(String olgId);

	/**
	 * Bootを計測するAPIです.
	 * AiADSDK Initの後で実行してください.
	 * 
	 * @param context アプリケーションのContext.
	 */
	void boot(Context context);

	/**
	 * ユーザの会員登録時に実行してください
	 * @param memberId ゲーム側で発行する一意の会員ID
	 */
	void signup(String memberId);

	/**
	 * ユーザの課金時に実行してください
	 * @param memberId ゲーム側で発行する一意の会員ID
	 * @param amount 金額
	 */
	void spend(String memberId, double amount);
}
