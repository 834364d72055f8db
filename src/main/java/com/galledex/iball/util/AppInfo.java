/*
 * Static helpers for facts about the installed app and the device: package version, locale
 * language, file paths behind image uris, and server times as display text. Each one reads its
 * answer from the Context or its arguments, and each turns a failure into a fallback value instead
 * of throwing.
 */
package com.galledex.iball.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppInfo {

    /**
     * Minute precision; seconds in a server time are dropped when shown.
     */
    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm";

    /**
     * versionName of the installed package, "" if it cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            // Flags 0 ask the package manager for no extra package data; only the version fields
            // are read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * versionCode of the installed package, 0 if it cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * The language of the context's locale named in English ("English", "Chinese", ...), so
     * callers can test for "English" whatever the default locale is.
     */
    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getDisplayLanguage(Locale.ENGLISH);
    }

    /**
     * The file path behind a picked or captured image's uri, null when it has none.
     */
    public static String getPath(Context context, Uri uri) {
        try {
            // FileUtils throws when the uri has no file path behind it; that is turned into null
            // here.
            return FileUtils.getPath(context, uri);
        } catch (URISyntaxException e) {
            return null;
        }
    }

    /**
     * Gives the same result as getPath for every uri.
     */
    public static String getImagePath(Context context, Uri uri) {
        return getPath(context, uri);
    }

    /**
     * Epoch seconds, as the server counts time, shown as "yyyy-MM-dd HH:mm" in the default zone:
     * "1700000600" gives 2023-11-14 22:23 in UTC. Text that is not a number is shown as it is.
     */
    public static String formatTime(String time) {
        try {
            // Seconds are multiplied by 1000L for Date. Long.parseLong(null) also throws
            // NumberFormatException, so a null time comes back as null.
            return new SimpleDateFormat(TIME_PATTERN).format(new Date(Long.parseLong(time) * 1000L));
        } catch (NumberFormatException e) {
            return time;
        }
    }
}
