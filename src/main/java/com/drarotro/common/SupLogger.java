package com.drarotro.common;

import android.util.Log;

/**
 * Support log of the background jobs (download service, workers, notifications): unlike Logger,
 * which is silenced, each line is always written to the system log.
 */
public class SupLogger {

    private static final String TAG = "SupLogger";

    public static void appendLog(String text) {
        // Info level under one fixed tag, so a single logcat filter shows every line.
        Log.i(TAG, text);
    }
}
