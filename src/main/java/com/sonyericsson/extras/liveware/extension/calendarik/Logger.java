/*
 * Writes an error and its throwable to the Android log under a tag.
 */
package com.sonyericsson.extras.liveware.extension.calendarik;

import android.util.Log;

public class Logger {
    public static void logError(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
