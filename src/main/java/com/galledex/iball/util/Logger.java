/*
 * Routes the app's log output through one static tag and a static minimum level. Each method
 * compares that level with its own Log priority before writing.
 */
package com.galledex.iball.util;

import android.util.Log;

/**
 * Writes to android.util.Log under one tag. Messages below the level (Log's priorities, VERBOSE 2
 * to ERROR 6) are dropped, so level 0 lets everything through.
 */
public class Logger {

    /**
     * DEBUG (3) by default. setLevel(Log.ERROR), which is 6, drops debug (3) and info (4) and
     * keeps error.
     */
    private static int level = Log.DEBUG;
    /**
     * Shared by every call; setTag changes it for all later messages.
     */
    private static String tag = "Logger";

    public static void setLevel(int level) {
        Logger.level = level;
    }

    public static void setTag(String tag) {
        Logger.tag = tag;
    }

    public static void debug(String msg) {
        if (level <= Log.DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void info(String msg) {
        if (level <= Log.INFO) {
            Log.i(tag, msg);
        }
    }

    public static void error(String msg, Throwable e) {
        if (level <= Log.ERROR) {
            Log.e(tag, msg, e);
        }
    }
}
