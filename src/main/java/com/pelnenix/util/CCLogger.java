/*
 * Writes error-level messages to the Android log. String.valueOf turns a null message into the
 * text "null" instead of failing.
 */
package com.pelnenix.util;

import android.util.Log;

/**
 * The app's log.
 */
public class CCLogger {

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
