package com.galratix.games.android.bridge.sdk.store.javascript;

public final class R {
  private R() {
  }

  public static final class anim {
    private anim() {
    }

    public static final int activity_close_enter = 0x7f01000c;

    public static final int activity_close_exit = 0x7f01000d;

    public static final int activity_open_enter = 0x7f01000e;

    public static final int activity_open_exit = 0x7f01000f;
  }

  public static final class color {
    private color() {
    }

    public static final int black = 0x7f050021;

    public static final int buttonNormal = 0x7f05002c;

    public static final int buttonPressed = 0x7f05002d;

    public static final int darkGray = 0x7f050040;

    public static final int lightGray = 0x7f050072;

    public static final int light_gray = 0x7f050073;

    public static final int maintenance_dialog_background_color = 0x7f050074;

    public static final int maintenance_dialog_button_text_color = 0x7f050075;

    public static final int maintenance_dialog_message_text_color = 0x7f050076;

    public static final int maintenance_dialog_title_text_color = 0x7f050077;

    public static final int progressBar = 0x7f0500d7;

    public static final int progressBarBackground = 0x7f0500d8;

    public static final int red = 0x7f0500da;

    public static final int white = 0x7f0500f4;
  }

  public static final class dimen {
    private dimen() {
    }

    public static final int maintenance_dialog_button_height = 0x7f06009e;

    public static final int maintenance_dialog_button_text_size = 0x7f06009f;

    public static final int maintenance_dialog_horizontal_padding = 0x7f0600a0;

    public static final int maintenance_dialog_message_bottom_margin = 0x7f0600a1;

    public static final int maintenance_dialog_message_text_size = 0x7f0600a2;

    public static final int maintenance_dialog_title_bottom_margin = 0x7f0600a3;

    public static final int maintenance_dialog_title_text_size = 0x7f0600a4;

    public static final int maintenance_dialog_vertical_padding = 0x7f0600a5;

    public static final int sdk_version_text_size = 0x7f06018e;

    public static final int splash_image_max_height = 0x7f06018f;
  }

  public static final class drawable {
    private drawable() {
    }

    public static final int bg_progress_bar = 0x7f07005f;

    public static final int bg_web_view_button = 0x7f070060;

    public static final int bg_web_view_title_bar = 0x7f070061;

    public static final int dmmgames_logo = 0x7f070086;

    public static final int fanza_games_logo = 0x7f070087;

    public static final int ic_menu_close_clear_cancel = 0x7f07008e;

    public static final int sandbox_bg_hl = 0x7f0700b6;

    public static final int sandbox_bg_lineshadow = 0x7f0700b7;

    public static final int sandbox_bg_loginarea = 0x7f0700b8;

    public static final int sandbox_bt_login = 0x7f0700b9;

    public static final int sandbox_bt_login_on = 0x7f0700ba;

    public static final int sandbox_btn_login = 0x7f0700bb;

    public static final int sandbox_chk_bg_mylibrary = 0x7f0700bc;

    public static final int sandbox_list_checkbox = 0x7f0700bd;

    public static final int sandbox_list_checkbox_on = 0x7f0700be;

    public static final int sandbox_txt_copyright = 0x7f0700bf;
  }

  public static final class id {
    private id() {
    }

    public static final int btn_close = 0x7f080060;

    public static final int closebutton = 0x7f080075;

    public static final int loginAnnounce = 0x7f0800e4;

    public static final int loginArea = 0x7f0800e5;

    public static final int loginButton = 0x7f0800e6;

    public static final int loginChkSaveId = 0x7f0800e7;

    public static final int loginCopyright = 0x7f0800e8;

    public static final int loginId = 0x7f0800e9;

    public static final int loginLineShadow = 0x7f0800ea;

    public static final int loginPassword = 0x7f0800eb;

    public static final int maintenance_button = 0x7f0800ec;

    public static final int maintenance_message = 0x7f0800ed;

    public static final int maintenance_scroll_view = 0x7f0800ee;

    public static final int maintenance_title = 0x7f0800ef;

    public static final int splash_logo = 0x7f080171;

    public static final int splash_sdk_version = 0x7f080172;

    public static final int title = 0x7f0801a9;

    public static final int title_holder = 0x7f0801ab;

    public static final int title_layout = 0x7f0801ac;

    public static final int title_progress = 0x7f0801ad;

    public static final int txt_title = 0x7f0801bc;

    public static final int web_view = 0x7f0801db;

    public static final int web_view_error_button_reload = 0x7f0801dc;

    public static final int web_view_error_message = 0x7f0801dd;

    public static final int web_view_error_page = 0x7f0801de;

    public static final int web_view_error_title = 0x7f0801df;
  }

  public static final class layout {
    private layout() {
    }

    public static final int activity_logo = 0x7f0b001d;

    public static final int activity_webview = 0x7f0b0020;

    public static final int activity_webview_timeout = 0x7f0b0021;

    public static final int dialog_maintenance = 0x7f0b0034;

    public static final int sandbox_login = 0x7f0b006d;
  }

  public static final class string {
    private string() {
    }

    public static final int activity_animation_duration = 0x7f100020;

    public static final int auth_progress_message = 0x7f100024;

    public static final int dmm_games_no_community_this_game = 0x7f100042;

    public static final int dmm_games_open_update_sandbox_notice = 0x7f100043;

    public static final int error_application_info = 0x7f100049;

    public static final int error_dialog_button_label = 0x7f10004e;

    public static final int error_dialog_button_retry_label = 0x7f10004f;

    public static final int error_dialog_title = 0x7f100050;

    public static final int error_login_cancel = 0x7f100052;

    public static final int error_login_failed = 0x7f100053;

    public static final int error_network_message = 0x7f100056;

    public static final int error_profile_register_cancel = 0x7f100063;

    public static final int error_system_message = 0x7f100067;

    public static final int error_user_info = 0x7f10006b;

    public static final int maintenance_dialog_button = 0x7f100081;

    public static final int maintenance_dialog_default_title = 0x7f100082;

    public static final int sandbox_dialog_msg_loading = 0x7f1000be;

    public static final int sandbox_dialog_msg_logout = 0x7f1000bf;

    public static final int sandbox_dialog_title_logout = 0x7f1000c0;

    public static final int sandbox_error_grade_check_guest = 0x7f1000c1;

    public static final int sandbox_error_grade_check_member = 0x7f1000c2;

    public static final int sandbox_error_grade_check_title = 0x7f1000c3;

    public static final int sandbox_error_network_message = 0x7f1000c4;

    public static final int sandbox_error_system_message = 0x7f1000c5;

    public static final int sandbox_guest_login_announce = 0x7f1000c6;

    public static final int sandbox_login_announce = 0x7f1000c7;

    public static final int sandbox_login_btn_close = 0x7f1000c8;

    public static final int sandbox_login_empty = 0x7f1000c9;

    public static final int sandbox_login_error = 0x7f1000ca;

    public static final int sandbox_login_id_guide = 0x7f1000cb;

    public static final int sandbox_login_id_hint = 0x7f1000cc;

    public static final int sandbox_login_img_description = 0x7f1000cd;

    public static final int sandbox_login_pw_guide = 0x7f1000ce;

    public static final int sandbox_login_pw_hint = 0x7f1000cf;

    public static final int sandbox_login_save_id = 0x7f1000d0;

    public static final int sandbox_login_save_pass = 0x7f1000d1;

    public static final int sandbox_login_title = 0x7f1000d2;

    public static final int sdk_version_label = 0x7f1000d3;

    public static final int web_view_error_button_reload = 0x7f1000ea;

    public static final int web_view_error_message_timeout = 0x7f1000eb;

    public static final int web_view_error_title_timeout = 0x7f1000ec;

    public static final int webview_title_payment = 0x7f1000ed;
  }

  public static final class style {
    private style() {
    }

    public static final int Animation = 0x7f110003;

    public static final int Animation_Activity = 0x7f110004;

    public static final int AppTheme = 0x7f11000a;

    public static final int MainMenuTheme = 0x7f1100eb;

    public static final int Theme_SimpleAlertDialog = 0x7f1101d9;

    public static final int portal_check_tx_middle = 0x7f1102d8;
  }

  public static final class xml {
    private xml() {
    }

    public static final int network_security_config = 0x7f130003;
  }
}
