/*
 * Reads a build identifier from the application's manifest meta-data through the package manager,
 * for inclusion in crash reports.
 */
package com.pelnenix.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Reads the build's details that crash reports carry.
 */
public class ErrorTracker {

    /**
     * The build sha, from the "build_sha" meta-data of the application's manifest; null when it
     * cannot be read.
     */
    public static String loadBuildVersionFromBundle(Context context) {
        try {
            // GET_META_DATA is needed for metaData to be filled in. Without it, the bundle comes
            // back null.
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("build_sha");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
