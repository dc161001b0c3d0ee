package com.galratix.games.android.util;

public final class R {
    private R() {
    }

    public static final class style {
        public static final int Theme_SimpleAlertDialog = 2131821017;

        private style() {
        }
    }
}
