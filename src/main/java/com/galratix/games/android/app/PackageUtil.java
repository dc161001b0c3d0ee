/*
 * Reads the version code of the app that owns the given context and compares it with a target code
 * to decide whether an update is available. Each lookup that fails, or a package name that differs
 * from the context's own, gives UNDEFINED_VERSION_CODE.
 */
package com.galratix.games.android.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageUtil {

    /** バージョンコード未定義。無効な値。 */
    public static final int UNDEFINED_VERSION_CODE = -1;

    private PackageUtil() {
    }

    /**
     * True only when the current code is known and strictly lower than the target: current 5 with
     * target 6 gives true, while 6 with 6, or an undefined current code, gives false.
     */
    public static boolean isAbleToUpdate(Context context, int targetVersionCode, String packageName) {
        int current = getCurrentVersionCode(context, packageName);
        if( current == UNDEFINED_VERSION_CODE ) return false;
        return current < targetVersionCode;
    }

    public static int getCurrentVersionCode(Context context, String packageName) {
        if ( packageName == null ) {
            return UNDEFINED_VERSION_CODE;
        }
        PackageInfo packageInfo = getPackageInfo(context);
        if ( packageInfo == null ) {
            // PackageInfoが取得できないとcontextが不正ぽい (ありえないので，できてもUndefined_から進めない)
            return UNDEFINED_VERSION_CODE;
        }
        // The comparison ignores case.
        if ( ! packageName.equalsIgnoreCase( packageInfo.packageName ) ) {
            // 指定されたpackageNameが指定されたcontextの今のpackageNameと異なる
            return UNDEFINED_VERSION_CODE;
        }
        return packageInfo.versionCode;
    }

    /**
     * Looks up the context's own package with no extra flags. It gives null when the context or
     * its PackageManager is null, or when the name is not found.
     */
    public static PackageInfo getPackageInfo(Context context) {
        if ( context == null ) return null;
        String packageName = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        if ( packageManager == null ) return null;
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo;
    }
}
