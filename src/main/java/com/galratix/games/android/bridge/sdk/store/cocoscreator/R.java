package com.galratix.games.android.bridge.sdk.store.cocoscreator;

public final class R {
    private R() { }

    public static final class anim {
        public static final int activity_close_enter = 2130771980;
        public static final int activity_close_exit = 2130771981;
        public static final int activity_open_enter = 2130771982;
        public static final int activity_open_exit = 2130771983;

        private anim() { }
    }

    public static final class color {
        public static final int black = 2131034145;
        public static final int buttonNormal = 2131034156;
        public static final int buttonPressed = 2131034157;
        public static final int darkGray = 2131034176;
        public static final int lightGray = 2131034226;
        public static final int light_gray = 2131034227;
        public static final int maintenance_dialog_background_color = 2131034228;
        public static final int maintenance_dialog_button_text_color = 2131034229;
        public static final int maintenance_dialog_message_text_color = 2131034230;
        public static final int maintenance_dialog_title_text_color = 2131034231;
        public static final int progressBar = 2131034327;
        public static final int progressBarBackground = 2131034328;
        public static final int red = 2131034330;
        public static final int white = 2131034356;

        private color() { }
    }

    public static final class dimen {
        public static final int maintenance_dialog_button_height = 2131099806;
        public static final int maintenance_dialog_button_text_size = 2131099807;
        public static final int maintenance_dialog_horizontal_padding = 2131099808;
        public static final int maintenance_dialog_message_bottom_margin = 2131099809;
        public static final int maintenance_dialog_message_text_size = 2131099810;
        public static final int maintenance_dialog_title_bottom_margin = 2131099811;
        public static final int maintenance_dialog_title_text_size = 2131099812;
        public static final int maintenance_dialog_vertical_padding = 2131099813;
        public static final int sdk_version_text_size = 2131100046;
        public static final int splash_image_max_height = 2131100047;

        private dimen() { }
    }

    public static final class drawable {
        public static final int bg_progress_bar = 2131165279;
        public static final int bg_web_view_button = 2131165280;
        public static final int bg_web_view_title_bar = 2131165281;
        public static final int dmmgames_logo = 2131165318;
        public static final int fanza_games_logo = 2131165319;
        public static final int ic_menu_close_clear_cancel = 2131165326;
        public static final int sandbox_bg_hl = 2131165366;
        public static final int sandbox_bg_lineshadow = 2131165367;
        public static final int sandbox_bg_loginarea = 2131165368;
        public static final int sandbox_bt_login = 2131165369;
        public static final int sandbox_bt_login_on = 2131165370;
        public static final int sandbox_btn_login = 2131165371;
        public static final int sandbox_chk_bg_mylibrary = 2131165372;
        public static final int sandbox_list_checkbox = 2131165373;
        public static final int sandbox_list_checkbox_on = 2131165374;
        public static final int sandbox_txt_copyright = 2131165375;

        private drawable() { }
    }

    public static final class id {
        public static final int btn_close = 2131230816;
        public static final int closebutton = 2131230837;
        public static final int loginAnnounce = 2131230948;
        public static final int loginArea = 2131230949;
        public static final int loginButton = 2131230950;
        public static final int loginChkSaveId = 2131230951;
        public static final int loginCopyright = 2131230952;
        public static final int loginId = 2131230953;
        public static final int loginLineShadow = 2131230954;
        public static final int loginPassword = 2131230955;
        public static final int maintenance_button = 2131230956;
        public static final int maintenance_message = 2131230957;
        public static final int maintenance_scroll_view = 2131230958;
        public static final int maintenance_title = 2131230959;
        public static final int splash_logo = 2131231089;
        public static final int splash_sdk_version = 2131231090;
        public static final int title = 2131231145;
        public static final int title_holder = 2131231147;
        public static final int title_layout = 2131231148;
        public static final int title_progress = 2131231149;
        public static final int txt_title = 2131231164;
        public static final int web_view = 2131231195;
        public static final int web_view_error_button_reload = 2131231196;
        public static final int web_view_error_message = 2131231197;
        public static final int web_view_error_page = 2131231198;
        public static final int web_view_error_title = 2131231199;

        private id() { }
    }

    public static final class layout {
        public static final int activity_logo = 2131427357;
        public static final int activity_webview = 2131427360;
        public static final int activity_webview_timeout = 2131427361;
        public static final int dialog_maintenance = 2131427380;
        public static final int sandbox_login = 2131427437;

        private layout() { }
    }

    public static final class string {
        public static final int activity_animation_duration = 2131755040;
        public static final int auth_progress_message = 2131755044;
        public static final int dmm_games_no_community_this_game = 2131755074;
        public static final int dmm_games_open_update_sandbox_notice = 2131755075;
        public static final int error_application_info = 2131755081;
        public static final int error_dialog_button_label = 2131755086;
        public static final int error_dialog_button_retry_label = 2131755087;
        public static final int error_dialog_title = 2131755088;
        public static final int error_login_cancel = 2131755090;
        public static final int error_login_failed = 2131755091;
        public static final int error_network_message = 2131755094;
        public static final int error_profile_register_cancel = 2131755107;
        public static final int error_system_message = 2131755111;
        public static final int error_user_info = 2131755115;
        public static final int maintenance_dialog_button = 2131755137;
        public static final int maintenance_dialog_default_title = 2131755138;
        public static final int sandbox_dialog_msg_loading = 2131755198;
        public static final int sandbox_dialog_msg_logout = 2131755199;
        public static final int sandbox_dialog_title_logout = 2131755200;
        public static final int sandbox_error_grade_check_guest = 2131755201;
        public static final int sandbox_error_grade_check_member = 2131755202;
        public static final int sandbox_error_grade_check_title = 2131755203;
        public static final int sandbox_error_network_message = 2131755204;
        public static final int sandbox_error_system_message = 2131755205;
        public static final int sandbox_guest_login_announce = 2131755206;
        public static final int sandbox_login_announce = 2131755207;
        public static final int sandbox_login_btn_close = 2131755208;
        public static final int sandbox_login_empty = 2131755209;
        public static final int sandbox_login_error = 2131755210;
        public static final int sandbox_login_id_guide = 2131755211;
        public static final int sandbox_login_id_hint = 2131755212;
        public static final int sandbox_login_img_description = 2131755213;
        public static final int sandbox_login_pw_guide = 2131755214;
        public static final int sandbox_login_pw_hint = 2131755215;
        public static final int sandbox_login_save_id = 2131755216;
        public static final int sandbox_login_save_pass = 2131755217;
        public static final int sandbox_login_title = 2131755218;
        public static final int sdk_version_label = 2131755219;
        public static final int web_view_error_button_reload = 2131755242;
        public static final int web_view_error_message_timeout = 2131755243;
        public static final int web_view_error_title_timeout = 2131755244;
        public static final int webview_title_payment = 2131755245;

        private string() { }
    }

    public static final class style {
        public static final int Animation = 2131820547;
        public static final int Animation_Activity = 2131820548;
        public static final int AppTheme = 2131820554;
        public static final int MainMenuTheme = 2131820779;
        public static final int Theme_SimpleAlertDialog = 2131821017;
        public static final int portal_check_tx_middle = 2131821272;

        private style() { }
    }

    public static final class xml {
        public static final int network_security_config = 2131951619;

        private xml() { }
    }
}
