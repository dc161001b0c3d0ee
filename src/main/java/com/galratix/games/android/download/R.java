package com.galratix.games.android.download;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int file_download_damaged_file = 2131755125;

        public static final int file_download_cancelled = 2131755123;
        public static final int file_download_completed = 2131755124;
        public static final int file_download_failed = 2131755126;
        public static final int file_download_network_error = 2131755127;
        public static final int file_download_started = 2131755128;
        public static final int file_download_storage_shortage = 2131755129;
        public static final int file_download_system_error = 2131755130;

        private string() {
        }
    }

    public static final class xml {
        public static final int dmm_games_download_paths = 2131951617;

        private xml() {
        }
    }

    public static final class style {
        public static final int Theme_SimpleAlertDialog = 2131821017;

        private style() {
        }
    }
}
