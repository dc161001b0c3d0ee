package com.galratix.games.android.menu;

import android.content.Context;

/**
 * 共通メニューのインターフェース.
 */
public interface DmmGamesAndroidMenu {
	/**
	 * メニューアイテムの種類.
	 */
	public enum Kind {
		/**
		 * ゲームストア.
		 */
		DMM_GAMES_STORE,

		/**
		 * ポイント購入.
		 */
		POINT_CHARGE,

		/**
		 * 設定.
		 */
		SETTINGS,

		/**
		 * マイゲーム.
		 */
		MY_GAME,

		/**
		 * コミュニティ.
		 */
		COMMUNITY,

		/**
		 * 利用規約.
		 */
		TERM,

		/**
		 * お問い合わせ.
		 */
		INQUIRY,

		/**
		 * お知らせ.
		 */
		ANNOUNCEMENT,

		/** ユーザーアカウントページ. */
		DMM_ACCOUNT_PAGE,

		/**
		 * アプリケーションの更新画面を表示.
		 */
		APPLICATION_UPDATE;

		/**
		 * カインドの名前(大文字小文字は区別しない)に対応したKindを取得.
		 * @param name カインドの名前
		 * @return カインド
		 */
		public static Kind valueFrom(final String name) {
			// Returns null for null or unknown names rather than throwing as valueOf would. For
			// example, "my_game" gives MY_GAME.
			if (name == null) {
				return null;
			}
			for (final Kind kind : Kind.values()) {
				if (name.equalsIgnoreCase(kind.name())) {
					return kind;
				}
			}
			return null;
		}
	}

	/**
	 * メニューの単一項目を表示する.
	 * @param context コンテキスト
	 * @param kind メニューアイテムの種類
	 */
	void openMenuItem(Context context, Kind kind);
}
