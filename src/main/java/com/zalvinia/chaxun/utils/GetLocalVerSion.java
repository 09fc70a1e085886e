/*
 * Reads the app's own versionName from the package manager, and returns an empty string instead of
 * null or an exception, so callers can compare the result directly.
 */
package com.zalvinia.chaxun.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * 本地版本号。
 */
public class GetLocalVerSion {

    public static String getLoaclVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
