package com.galratix.games.android.auth.sandbox;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static final int activity_close_enter = 2130771980;

        public static final int activity_close_exit = 2130771981;

        public static final int activity_open_enter = 2130771982;

        public static final int activity_open_exit = 2130771983;
    }

    public static final class color {
        private color() {}

        public static final int black = 2131034145;

        public static final int red = 2131034330;
    }

    public static final class drawable {
        private drawable() {}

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
    }

    public static final class id {
        private id() {}

        public static final int closebutton = 2131230837;

        public static final int loginAnnounce = 2131230948;

        public static final int loginArea = 2131230949;

        public static final int loginButton = 2131230950;

        public static final int loginChkSaveId = 2131230951;

        public static final int loginCopyright = 2131230952;

        public static final int loginId = 2131230953;

        public static final int loginLineShadow = 2131230954;

        public static final int loginPassword = 2131230955;

        public static final int title = 2131231145;
    }

    public static final class layout {
        private layout() {}

        public static final int sandbox_login = 2131427437;
    }

    public static final class string {
        private string() {}

        public static final int activity_animation_duration = 2131755040;

        public static final int error_network_message = 2131755094;

        public static final int error_system_message = 2131755111;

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
    }

    public static final class style {
        private style() {}

        public static final int Animation = 2131820547;

        public static final int Animation_Activity = 2131820548;

        public static final int AppTheme = 2131820554;

        public static final int MainMenuTheme = 2131820779;

        public static final int portal_check_tx_middle = 2131821272;
    }
}
