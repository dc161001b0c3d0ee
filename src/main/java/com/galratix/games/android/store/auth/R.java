package com.galratix.games.android.store.auth;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int auth_progress_message = 2131755044;

        private string() {
        }
    }
}
