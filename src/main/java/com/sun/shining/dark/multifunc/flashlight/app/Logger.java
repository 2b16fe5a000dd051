/*
 * Logs at info level, but only while the DEBUG flag is true.
 */
package com.sun.shining.dark.multifunc.flashlight.app;

import android.util.Log;

public class Logger {

    private static boolean DEBUG = true;

    public static void log(String tag, String text) {
        if (DEBUG) {
            Log.i(tag, text);
        }
    }
}
