/*
 * Writes logs under one fixed tag, but only after setDebug(true); debug starts as false, so d and
 * e are silent by default.
 */
package com.cylanex.sdk.core.util;

import android.util.Log;

public final class LogHelper {
    private static final String TAG = "YCSDK";
    private static boolean debug;

    private LogHelper() {
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void d(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (debug) {
            Log.e(TAG, msg);
        }
    }
}
