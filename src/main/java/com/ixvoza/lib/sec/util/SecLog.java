package com.ixvoza.lib.sec.util;

import android.util.Log;

import com.ixvoza.lib.sec.SecConfig;

/**
 * The logger class used to output log statements.
 */
public final class SecLog {

    public static void trace (String message) {

    }

    public static void trace (String message, SecConfig config) {
        logIfFailed(message, config);
    }

    public static void logDebug (String message) {
    }

    public static void logWarning (String message) {
    }

    public static void logIfFailed (String message, SecConfig config) {
        // A null config counts as logging enabled.
        logIf(message, config == null || config.isLogging());
    }

    public static void logIf (String message, boolean logging) {
        // Messages go to the info level only when logging is set.
        if (logging)
            Log.i("SecLib", message);
    }

    /**
     * Logs the supplied message as verbose entry.
     * @param error the message to log.
     */
    public static void logVerbose (String error) {
        Log.v("SecLib", error);
    }

    /**
     * Logs the supplied message and excetption as an error entry.
     * @param message the message to log.
     * @param error the exception or error to include in the log entry.
     */
    public static void logError (String message, Exception error) {
        Log.e("SecLib", message, error);
    }
}
