package com.galratix.games.android.util.view;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Display size helpers.
 */
public final class ViewUtil {

    private ViewUtil() {
    }

    /**
     * Width of the display in dp.
     */
    public static int getDisplayWidthDp(Context context) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Truncates: 1080 px at density 2.625 is 411.4, giving 411 dp.
        return (int) (metrics.widthPixels / metrics.density);
    }

    /**
     * Converts dp to pixels for the display of the given context.
     */
    public static int convertDp2Px(Context context, int dp) {
        // Rounds to nearest: 10 dp at density 2.625 is 26.25, giving 26 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
