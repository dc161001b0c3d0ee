package com.galratix.games.android.sdk.store.internal;

public final class R {

    private R() {
    }

    // private constructor for R class.

    public final static class drawable {
        private drawable() {
        }        // private constructor for drawable class.

        public final static int ic_menu_close_clear_cancel = 0x7f07008e;
        public final static int bg_progress_bar = 0x7f07005f;
        public final static int bg_web_view_title_bar = 0x7f070061;
        public final static int bg_web_view_button = 0x7f070060;

        public final static int dmmgames_logo = 0x7f070086;
        public final static int fanza_games_logo = 0x7f070087;
        public final static int sandbox_bg_hl = 0x7f0700b6;
        public final static int sandbox_bg_lineshadow = 0x7f0700b7;
        public final static int sandbox_bg_loginarea = 0x7f0700b8;
        public final static int sandbox_bt_login = 0x7f0700b9;
        public final static int sandbox_bt_login_on = 0x7f0700ba;
        public final static int sandbox_btn_login = 0x7f0700bb;
        public final static int sandbox_chk_bg_mylibrary = 0x7f0700bc;
        public final static int sandbox_list_checkbox = 0x7f0700bd;
        public final static int sandbox_list_checkbox_on = 0x7f0700be;
        public final static int sandbox_txt_copyright = 0x7f0700bf;
    }

    public final static class id {
        private id() {
        }                 // private constructor for id class.

        public final static int web_view = 0x7f0801db;
        public final static int title_progress = 0x7f0801ad;
        public final static int title_layout = 0x7f0801ac;
        public final static int title = 0x7f0801a9;
        public final static int title_holder = 0x7f0801ab;
        public final static int btn_close = 0x7f080060;
        public final static int splash_logo = 0x7f080171;
        public final static int splash_sdk_version = 0x7f080172;
        public final static int web_view_error_page = 0x7f0801de;
        public final static int web_view_error_button_reload = 0x7f0801dc;

        public final static int txt_title = 0x7f0801bc;
        public final static int loginArea = 0x7f0800e5;
        public final static int loginLineShadow = 0x7f0800ea;
        public final static int loginId = 0x7f0800e9;
        public final static int loginPassword = 0x7f0800eb;
        public final static int closebutton = 0x7f080075;
        public final static int loginCopyright = 0x7f0800e8;
        public final static int loginAnnounce = 0x7f0800e4;
        public final static int loginButton = 0x7f0800e6;
        public final static int loginChkSaveId = 0x7f0800e7;
        public final static int web_view_error_title = 0x7f0801df;
        public final static int web_view_error_message = 0x7f0801dd;

        public final static int maintenance_scroll_view = 0x7f0800ee;
        public final static int maintenance_title = 0x7f0800ef;
        public final static int maintenance_message = 0x7f0800ed;
        public final static int maintenance_button = 0x7f0800ec;
    }

    public final static class layout {
        private layout() {
        }       // private constructor for layout class.

        public final static int activity_logo = 0x7f0b001d;
        public final static int activity_webview = 0x7f0b0020;
        public final static int activity_webview_timeout = 0x7f0b0021;

        public final static int dialog_maintenance = 0x7f0b0034;

        public final static int sandbox_login = 0x7f0b006d;
    }

    public final static class string {
        private string() {
        }          // private constructor for string class.

        public final static int error_system_message = 0x7f100067;
        public final static int error_dialog_title = 0x7f100050;
        public final static int error_network_message = 0x7f100056;
        public final static int error_dialog_button_label = 0x7f10004e;
        public final static int error_application_info = 0x7f100049;
        public final static int auth_progress_message = 0x7f100024;
        public final static int webview_title_payment = 0x7f1000ed;

        public final static int activity_animation_duration = 0x7f100020;

        public final static int sdk_version_label = 0x7f1000d3;
        public final static int web_view_error_message_timeout = 0x7f1000eb;
        public final static int web_view_error_title_timeout = 0x7f1000ec;
        public final static int web_view_error_button_reload = 0x7f1000ea;
        public final static int error_dialog_button_retry_label = 0x7f10004f;

        public final static int dmm_games_no_community_this_game = 0x7f100042;
        public final static int dmm_games_open_update_sandbox_notice = 0x7f100043;

        public final static int error_login_cancel = 0x7f100052;
        public final static int error_login_failed = 0x7f100053;
        public final static int error_profile_register_cancel = 0x7f100063;
        public final static int error_user_info = 0x7f10006b;

        public final static int sandbox_dialog_msg_loading = 0x7f1000be;
        public final static int sandbox_dialog_msg_logout = 0x7f1000bf;
        public final static int sandbox_dialog_title_logout = 0x7f1000c0;
        public final static int sandbox_error_grade_check_guest = 0x7f1000c1;
        public final static int sandbox_error_grade_check_member = 0x7f1000c2;
        public final static int sandbox_error_grade_check_title = 0x7f1000c3;
        public final static int sandbox_error_network_message = 0x7f1000c4;
        public final static int sandbox_error_system_message = 0x7f1000c5;
        public final static int sandbox_guest_login_announce = 0x7f1000c6;
        public final static int sandbox_login_announce = 0x7f1000c7;
        public final static int sandbox_login_btn_close = 0x7f1000c8;
        public final static int sandbox_login_empty = 0x7f1000c9;
        public final static int sandbox_login_error = 0x7f1000ca;
        public final static int sandbox_login_id_guide = 0x7f1000cb;
        public final static int sandbox_login_id_hint = 0x7f1000cc;
        public final static int sandbox_login_img_description = 0x7f1000cd;
        public final static int sandbox_login_pw_guide = 0x7f1000ce;
        public final static int sandbox_login_pw_hint = 0x7f1000cf;
        public final static int sandbox_login_save_id = 0x7f1000d0;
        public final static int sandbox_login_save_pass = 0x7f1000d1;
        public final static int sandbox_login_title = 0x7f1000d2;

        public final static int maintenance_dialog_button = 0x7f100081;

        public final static int maintenance_dialog_default_title = 0x7f100082;
    }

    public final static class style {
        private style() {
        }          // private constructor for style class.

        public final static int portal_check_tx_middle = 0x7f1102d8;

        public final static int MainMenuTheme = 0x7f1100eb;

        public final static int Theme_SimpleAlertDialog = 0x7f1101d9;

        public final static int AppTheme = 0x7f11000a;

        public final static int Animation = 0x7f110003;
        public final static int Animation_Activity = 0x7f110004;
    }

    public final static class anim {
        private anim() {
        }           // private constructor for anim class.

        public final static int activity_close_enter = 0x7f01000c;
        public final static int activity_close_exit = 0x7f01000d;
        public final static int activity_open_enter = 0x7f01000e;
        public final static int activity_open_exit = 0x7f01000f;
    }

    public final static class color {
        private color() {
        }           // private constructor for color class.

        public final static int black = 0x7f050021;
        public final static int darkGray = 0x7f050040;
        public final static int progressBar = 0x7f0500d7;
        public final static int light_gray = 0x7f050073;
        public final static int maintenance_dialog_background_color = 0x7f050074;
        public final static int maintenance_dialog_button_text_color = 0x7f050075;
        public final static int maintenance_dialog_message_text_color = 0x7f050076;
        public final static int maintenance_dialog_title_text_color = 0x7f050077;
        public final static int progressBarBackground = 0x7f0500d8;
        public final static int white = 0x7f0500f4;
        public final static int buttonNormal = 0x7f05002c;
        public final static int buttonPressed = 0x7f05002d;
        public final static int red = 0x7f0500da;
        public final static int lightGray = 0x7f050072;
    }

    public final static class dimen {
        private dimen() {
        }           // private constructor for dimen 

        public final static int maintenance_dialog_horizontal_padding = 0x7f0600a0;
        public final static int maintenance_dialog_vertical_padding = 0x7f0600a5;
        public final static int maintenance_dialog_title_text_size = 0x7f0600a4;
        public final static int maintenance_dialog_title_bottom_margin = 0x7f0600a3;
        public final static int maintenance_dialog_message_text_size = 0x7f0600a2;
        public final static int maintenance_dialog_message_bottom_margin = 0x7f0600a1;
        public final static int maintenance_dialog_button_text_size = 0x7f06009f;
        public final static int maintenance_dialog_button_height = 0x7f06009e;

        public final static int sdk_version_text_size = 0x7f06018e;

        public final static int splash_image_max_height = 0x7f06018f;
    }

    public final static class xml {
        private xml() {
        }           // private constructor for xml class.

        public final static int network_security_config = 0x7f130003;
    }
}
