package com.galratix.games.android.menu.store;

/** Activityリソース. */
public final class R {
	private R() {
	}

	/** リソース色. */
	public static final class color {
		private color() {
		}

		/** 黒. */
		public static final int black = 0x7f050021;

		/** 暗い灰. */
		public static final int darkGray = 0x7f050040;

		/** 明るい灰. */
		public static final int lightGray = 0x7f050072;

		/** 白. */
		public static final int white = 0x7f0500f4;

		/** ボタン押下時の色. */
		public static final int buttonPressed = 0x7f05002d;

		/** ボタン通常時の色 .*/
		public static final int buttonNormal = 0x7f05002c;

		/** プログレスバーの前景色 .*/
		public static final int progressBar = 0x7f0500d7;

		/** プログレスバーの背景色 .*/
		public static final int progressBarBackground = 0x7f0500d8;
	}

	/** リソースドローアブル. */
	public static final class drawable {
		private drawable() {
		}

		/** ×ボタンアイコン. */
		public static final int ic_menu_close_clear_cancel = 0x7f07008e;

		/** ボタン背景. */
		public static final int bg_web_view_button = 0x7f070060;

		/** タイトルバー背景. */
		public static final int bg_web_view_title_bar = 0x7f070061;

		/** プログレスバー背景. */
		public static final int bg_progress_bar = 0x7f07005f;
	}

	/** リソースID. */
	public static final class id {
		private id() {
		}

		/** タイトルバー全体のレイアウトID. */
		public static final int title_layout = 0x7f0801ac;

		/** プログレスバーレイアウトID. */
		public static final int title_progress = 0x7f0801ad;

		/** タイトル文字列レイアウトID. */
		public static final int txt_title = 0x7f0801bc;

		/** WebビューレイアウトID. */
		public static final int web_view = 0x7f0801db;

		/** タイトルバーのレイアウトID. */
		public static final int title_holder = 0x7f0801ab;

		/** 閉じるボタンのレイアウトID. */
		public static final int btn_close = 0x7f080060;

		/** WebViewのエラー画面のURLレイアウトID. */
		public static final int web_view_error_page = 0x7f0801de;

		/** WebViewのエラー画面のタイトルレイアウトID. */
		public static final int web_view_error_title = 0x7f0801df;

		/** WebViewのエラー画面のメッセージレイアウトID. */
		public static final int web_view_error_message = 0x7f0801dd;

		/** WebViewのエラー画面のリロードボタンレイアウトID. */
		public static final int web_view_error_button_reload = 0x7f0801dc;
	}

	/** ビューリソース. */
	public static final class layout {
		private layout() {
		}

		/** WebViewレイアウトID. */
		public static final int activity_webview = 0x7f0b0020;

		/** Webビュータイムアウト画面レイアウトID. */
		public static final int activity_webview_timeout = 0x7f0b0021;
	}

	/** 文字列リソース. */
	public static final class string {
		// 文字列ID
		/** 再読み込みボタンのテキスト. */
		public static final int web_view_error_button_reload = 0x7f1000ea;

		/** Webビュータイムアウト画面タイトル. */
		public static final int web_view_error_title_timeout = 0x7f1000ec;

		/** Webビュータイムアウト画面メッセージ. */
		public static final int web_view_error_message_timeout = 0x7f1000eb;

		/** コミュニティなしの文言. */
		public static final int dmm_games_no_community_this_game = 0x7f100042;

		/** アプリアップデートサンドボックス時の文言. */
		public static final int dmm_games_open_update_sandbox_notice = 0x7f100043;

		private string() {
		}
	}
}
